/*
 * Shows the user's favorited lawyers in a pull-to-refresh list where each row has a swipe "delete"
 * action, loading them from the server in pages of PAGE_SIZE. onCreateView runs initView,
 * setEvents and initData in that order, and initData sends the first request.
 * loadMyFavoriteLawyerList appends each page to the adapter's lawyers list, or adopts the received
 * list as that list when the adapter has none. pageIndex, hasMore and isLoading are shared by the
 * load callbacks, the scroll listener, pull-down refresh and delete. A pull-down or a successful
 * delete clears the rows and reloads from page 1.
 */
package cn.melrerix.app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.LawyerDetailActivity;
import cn.melrerix.app.adapter.LawyerListAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.APIModel.DemandListAPIModel;
import cn.melrerix.app.model.APIModel.LawyerAPIModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ApiCallback;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.LoadingView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 我的收藏，我的律师
 */
public class MyFavoriteLawyerFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshBase.OnPullEventListener<SwipeMenuListView>,
        PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> {

    /**
     * Number of rows asked for in each page request, sent together with pageIndex.
     */
    private static final int PAGE_SIZE = 10;
    private PullToRefreshSwipeListView pullToRefreshListView;
    private SwipeMenuListView swipeMenuListView;
    private LawyerListAdapter adapter = null;
    /**
     * The first page is 1; pull-down and a successful delete reset it to 1, and a failed page
     * request takes it back by one.
     */
    private int pageIndex = 1;
    /**
     * Copied from each successful page response; the scroll listener loads another page only while
     * this is true.
     */
    private boolean hasMore = false;
    /**
     * True while a page request is pending, so the scroll listener sends no second one.
     */
    private boolean isLoading = false;
    /**
     * Time of the last successful load, or of initData if none has finished yet; the pull-down
     * header shows it as the last-updated label.
     */
    private String mUpdateTime = null;
    private List<DemandListAPIModel.ResultModel.DemandListModel> list = null;
    /**
     * Page name reported to MobclickAgent, started in onResume and ended in onPause.
     */
    private static final String mPageName = "MyFavoriteLawyerFragment";
    /**
     * Starts as "all" and is replaced only when the arguments carry a "tag" key.
     */
    private String tag = "all";
    /**
     * Made visible before the first request in initData and hidden again by the load callbacks.
     */
    private LoadingView loadingView = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are normally set by getInstance; without them, or without the "tag" key, tag
        // keeps its default.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("tag")) {
            tag = bundle.getString("tag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against container without attaching to it, so the layout gets its parameters
        // from the container while the fragment framework adds the view.
        rootView = inflater.inflate(R.layout.fragment_my_favorite_demand_layout, container, false);

        // initView must run first because setEvents and initData use the views it finds, and
        // initData sends the first request after the listeners are in place.
        initView();
        setEvents();
        initData();
        return rootView;
    }

    /**
     * Gives each row one red swipe action titled "删除" and 160 wide; pressing it reaches the menu
     * item listener registered in setEvents.
     */
    private void createSwiperMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255,
                        0, 0)));
                // set item width
                deleteItem.setWidth(160);
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        swipeMenuListView.setMenuCreator(creator);
    }



    /**
     * Stores tag in the arguments bundle, so onCreate reads it back, including after the system
     * recreates the fragment from its arguments.
     */
    public static MyFavoriteLawyerFragment getInstance(String tag) {
        MyFavoriteLawyerFragment fragment = new MyFavoriteLawyerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Attaches a new adapter and the swipe menu, then either shows the no-network empty view or
     * shows the loading view and requests page pageIndex.
     */
    private void initData() {
        // A load time kept from an earlier view is reused; only an empty value is replaced with
        // the current time.
        if (StringUtil.isEmpty(mUpdateTime)) {
            mUpdateTime = DateUtil.now();
        }
        adapter = new LawyerListAdapter(getCurrentContext());

        swipeMenuListView.setAdapter(adapter);
        createSwiperMenu();
        // With no connection no request is sent; a later pull-down checks the network again and
        // retries.
        if (!DeviceInfo.isNetworkConnected(getCurrentContext())) {
            setNoWifiEmpty();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadMyFavoriteLawyerList();
        }
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshSwipeListView) rootView.findViewById(R.id.list);
        swipeMenuListView = pullToRefreshListView.getRefreshableView();
        initEmptyView();
        // The pull-to-refresh list shows emptyView, prepared by initEmptyView, while the adapter
        // has no rows.
        pullToRefreshListView.setEmptyView(emptyView);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_bar);
    }

    /**
     * 加载我的收藏列表-收藏律师
     */
    private void loadMyFavoriteLawyerList() {
        // Set before the request goes out so the scroll listener cannot start a second page; both
        // callbacks clear it.
        isLoading = true;
        ApiProvider.getCaseApi().getFavoriteLawyerList(pageIndex, PAGE_SIZE, new ApiCallback<String>() {
            @Override
            public void handleSuccess(String response, Header[] headers, int statusCode) {
                isLoading = false;
                mUpdateTime = DateUtil.now();
                LawyerAPIModel lawyerAPIModel = GsonUtil.fromJson2(response, LawyerAPIModel.class);
                // Taken from this response only, so the last page received decides whether
                // scrolling loads more.
                hasMore = lawyerAPIModel.getResult().isHasMore();
                // When the adapter has no list yet, the received page list becomes its list, and
                // later pages are appended to it; after pages 1 and 2 of 10 rows each, it holds 20
                // rows.
                if (adapter.lawyers != null) {
                    adapter.lawyers.addAll(lawyerAPIModel.getResult().getLawyerList());
                } else {
                    adapter.lawyers = lawyerAPIModel.getResult().getLawyerList();
                }
                adapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
                // The "暂无收藏" empty view is set only when no rows are loaded at all, for example
                // when page 1 comes back empty.
                if (adapter.lawyers == null || adapter.lawyers != null && adapter.lawyers.size() == 0) {
                    settingNoButtonEmptyView("暂无收藏", R.mipmap.icon_empty_favorite);
                }
            }
            @Override
            public void handleFailure(String response, Header[] headers, int statusCode) {
                // The failed page is asked for again by the next scroll to the bottom.
                isLoading = false;
                // Example: a failed request for page 3 moves pageIndex back to 2, and the next
                // scroll raises it to 3 again; a failed page 1 leaves it at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // isLoading and pageIndex are reset before this check, so paging stays usable even
                // when the response arrives after the fragment leaves.
                if (!isAdded()) {
                    return;
                }
                pullToRefreshListView.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
                ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, getString(R.string.get_lawyer_list_fail));
            }
        });
    }

    /**
     * 删除选中我的收藏律师
     * @param lawyerID
     */
    private void removeFavoriteLawyer(int lawyerID) {
        // The ID is sent as given, with no range check before the request.
        ApiProvider.getCaseApi().removeFavoriteLawyer(lawyerID, new ApiCallback<String>() {
            @Override
            public void handleSuccess(String response, Header[] headers, int statusCode) {
                if (!isAdded()) {
                    return;
                }
                // Instead of removing one row, the whole list is rebuilt from page 1, so rows
                // loaded from later pages are dropped and fetched again by scrolling.
                pageIndex = 1;
                if (adapter.lawyers != null) {
                    adapter.lawyers.clear();
                }
                adapter.notifyDataSetChanged();
                loadMyFavoriteLawyerList();
                ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_success, getString(R.string.toast_delete_favorite_success));
            }
            @Override
            public void handleFailure(String response, Header[] headers, int statusCode) {
                if (!isAdded()) {
                    return;
                }
                // 8000 is handled as a timeout without reading the body. Otherwise the body is
                // parsed as a StatusModel, and the extracted code "08", "01" or "02" picks the
                // toast, with a generic one for anything else, a body that is no status included.
                if (statusCode == 8000) {
                    showTimeoutInfo();
                } else {
                    StatusModel statusModel = GsonUtil.fromJson2(response, StatusModel.class);
                    String statusSegment = statusModel == null ? "" : StringUtil.extractSegment(statusModel.getStatus().getStatusCode());
                    if (statusSegment.equals("08")) {
                        ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_toast_error, getString(R.string.toast_need_login));
                    } else if (statusSegment.equals("01")) {
                        ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_toast_error, getString(R.string.toast_not_found_lawyer_id));
                    } else if (statusSegment.equals("02")) {
                        ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_toast_error, getString(R.string.toast_delete_lawyer_sql_error));
                    } else {
                        ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_toast_error, getString(R.string.unknow_fail));
                    }
                }
            }
        });
    }

    /**
     * Registers this fragment for refresh, scroll and pull events, then attaches the row tap and
     * swipe menu handlers.
     */
    private void setEvents() {
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnScrollListener(this);
        pullToRefreshListView.setOnPullEventListener(this);
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a lawyer needs a login token; with an empty token the user is sent to
                // login and no detail screen opens.
                String token = UserPrefs.token;
                if (StringUtil.isEmpty(token)) {
                    gotoLogin();
                    return;
                }
                Intent intent = new Intent(getCurrentContext(), LawyerDetailActivity.class);
                // The item is read from the adapter the click came from, using the position it
                // reports, and its lawyer ID is passed as the "lawyerID" extra.
                LawyerAPIModel.ResultModel.LawyerListModel model = (LawyerAPIModel.ResultModel.LawyerListModel)parent.getAdapter().getItem(position);
                intent.putExtra("lawyerID", model.getLawyerId());
                startActivity(intent);
            }
        });
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu has a single item, so index is not checked and any press removes the
                // favorite at that row position.
                LawyerAPIModel.ResultModel.LawyerListModel model = (LawyerAPIModel.ResultModel.LawyerListModel)adapter.getItem(position);
                // delete
                removeFavoriteLawyer(model.getLawyerId());
                return false;
            }
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page loads only when scrolling stops with the last position visible, hasMore is true
        // and no request is pending; pageIndex is raised first, so page 1 leads to a request for
        // page 2.
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // next page
            if (hasMore && !isLoading) {
                pageIndex++;
                loadMyFavoriteLawyerList();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Rows are cleared and pageIndex reset before the request, so the new page 1 is not appended
     * after the old rows.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        if (adapter.lawyers != null) {
            adapter.lawyers.clear();
        }
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        // Do work to refresh the list here.
        if (!DeviceInfo.isNetworkConnected(getCurrentContext())) {
            // With no connection, onRefreshComplete is called here because no request callback
            // will end the refresh animation.
            setNoWifiEmpty();
            pullToRefreshListView.onRefreshComplete();
        } else {
            loadMyFavoriteLawyerList();
        }
    }

    /**
     * Pulling up does nothing; more pages come only from the scroll listener.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

    }

    /**
     * Runs on pull events and sets the header labels again each time, so the last-updated label
     * shows the current mUpdateTime.
     */
    @Override
    public void onPullEvent(PullToRefreshBase<SwipeMenuListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // The arguments true and false select the start (pull-down header) labels only, not the
        // end labels.
        ILoadingLayout startLabels = refreshView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_down_PullLabel));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.pull_down_RefreshingLabel));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.pull_down_ReleaseLabel));// 下来达到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel("最后更新：" + DateUtil.formatDayAndTime(mUpdateTime));
    }

    /**
     * Ends the MobclickAgent page started in onResume, under the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
}
