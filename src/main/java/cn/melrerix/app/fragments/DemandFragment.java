/*
 * Shows the list of demands, loaded page by page from the lawyer API with the current filter
 * values and appended to the adapter. A pull-down or a new filter from the filter screen clears
 * the rows and restarts at page 1. Scrolling to the bottom at rest asks for the next page while
 * the server reports more. The scroll listener and the request callbacks share pageIndex, hasMore
 * and isLoading, and the callbacks update them on both success and failure. Publishing and opening
 * a demand both require a token and a positive authentication value.
 */
package cn.melrerix.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.AddDemandActivity;
import cn.melrerix.app.activity.DemandDetailActivity;
import cn.melrerix.app.activity.FilterCourtActivity;
import cn.melrerix.app.activity.FilterDemandActivity;
import cn.melrerix.app.activity.GadgetsActivity;
import cn.melrerix.app.adapter.DemandListAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.net.ApiCallback;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.model.APIModel.DemandListAPIModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.widget.LoadingView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class DemandFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Rows asked for per request; sent together with pageIndex to getDemandList.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Pull-down refresh and a new filter set it back to 1; a failed page request takes it back
     * by one.
     */
    private int pageIndex = 1;
    private static final String mPageName = "DemandFragment";

    private PullToRefreshListView pullToRefreshListView;
    private ImageButton btnFilter;
    private Button btnCourtList;
    private Button btnPublish;
    private Button btnTools;

    private DemandListAdapter adapter = null;
    private View headerView = null;
    /**
     * Taken from the last successful response; while false, scrolling to the bottom loads nothing
     * more.
     */
    private boolean hasMore = false;
    /**
     * True while a page request is pending, so scrolling to the bottom again sends no second one.
     */
    private boolean isLoading = false;
    /**
     * Time of the last successful load, shown as the last-updated label while pulling; initData
     * sets it to now when it is empty.
     */
    private String mUpdateTime = null;
    private String mStatus;
    private String mBudgetStatus;
    /**
     * Filter values sent to getDemandList; until the filter screen returns, only the budget sort
     * has a value and the rest are sent as null.
     */
    private String mBudgetSort = "0";
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mDemandTypeIds;
    /**
     * The page from the latest successful response, read by the UI-thread runnable that appends
     * it.
     */
    private List<DemandListAPIModel.ResultModel.DemandListModel> list = null;
    private LoadingView loadingView = null;

    private void gotoCourtContacts() {
        Intent intent = new Intent(getCurrentContext(), FilterCourtActivity.class);
        startActivity(intent);
    }
    private void gotoToolsActivity() {
        Intent intent = new Intent();
        intent.setClass(getCurrentContext(), GadgetsActivity.class);
        startActivity(intent);
    }
    public DemandFragment() {
    }

    private void gotoDemandFilter() {
        Intent intent = new Intent();
        intent.setClass(getCurrentContext(), FilterDemandActivity.class);
        // Request code 0; onActivityResult acts on any RESULT_OK that has extras, whatever the
        // code.
        startActivityForResult(intent, 0);
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // The header goes in before initData sets the adapter; ListView on older platforms refuses
        // headers added after setAdapter.
        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        btnFilter = (ImageButton) rootView.findViewById(R.id.btnFilter);
        btnCourtList = (Button) headerView.findViewById(R.id.btnCourtList);
        btnPublish = (Button) headerView.findViewById(R.id.btnPublish);
        btnTools = (Button) headerView.findViewById(R.id.btnTools);
        // Must run after rootView is inflated; setEvents then wires btnTry, which stays null if
        // the layout has no retry button.
        initEmptyView();
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_bar);
    }

    private void setEvents() {
        btnFilter.setOnClickListener(this);
        btnTools.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        btnCourtList.setOnClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnScrollListener(this);
        pullToRefreshListView.setOnPullEventListener(this);
        pullToRefreshListView.setOnItemClickListener(this);
        if (btnTry != null) {
            btnTry.setOnClickListener(this);
        }
    }

    private void initData() {
        // mUpdateTime outlives a rebuilt view, so the label keeps the previous load time instead
        // of resetting.
        if (StringUtil.isEmpty(mUpdateTime)) {
            mUpdateTime = DateUtil.now();
        }
        adapter = new DemandListAdapter(getCurrentContext());
        pullToRefreshListView.setAdapter(adapter);
        // When offline, no request is sent and the no-network panel shows at once; when online,
        // the loading bar shows until a response hides it.
        if (!DeviceInfo.isNetworkConnected(getCurrentContext())) {
            setNoWifiEmpty();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadDemandList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // A key missing from the extras gives null, which clears that filter for the next
                // request.
                mProvince = extras.getString("province");
                mCity = extras.getString("city");
                mDistrict = extras.getString("area");
                mStatus = extras.getString("demandStatus");
                mBudgetStatus = extras.getString("payStatus");
                mBudgetSort = extras.getString("moneyAmount");
                mDemandTypeIds = extras.getString("demandType");
                // loadDemandList appends its results, so the old rows are removed first and the
                // filtered list starts from page 1.
                adapter.demands.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                loadDemandList();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTools:
                gotoToolsActivity();
                break;
            case R.id.btnTry:
                // Retries the current pageIndex; when offline it only refreshes the no-network
                // text.
                if (!DeviceInfo.isNetworkConnected(getCurrentContext())) {
                    setNoWifiEmpty();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    loadDemandList();
                }
                break;
            case R.id.btnFilter:
                gotoDemandFilter();
                break;
            case R.id.btnPublish:
                // This is the same gate used for opening a demand. With no token the login screen
                // opens, and an authentication value of 0 shows the pending-review toast. A
                // negative value opens the authentication screen, and only a positive one reaches
                // the publish screen.
                if (StringUtil.isEmpty(UserPrefs.token)) {
                    gotoLogin();
                } else {
                    if (UserPrefs.getInstance().getLoginAuthentication() <= 0) {
                        if (UserPrefs.getInstance().getLoginAuthentication() == 0) {
                            ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info,
                                    "您的认证资料正在审核中，请耐心等待");
                        } else {
                            gotoAuthencation();
                        }
                    } else {
                        gotoPublishActivity();
                    }
                }
                break;
            case R.id.btnCourtList:
                gotoCourtContacts();
                break;
        }
    }

    private void gotoPublishActivity() {
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getCurrentContext(), AddDemandActivity.class);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initView needs rootView and headerView, setEvents needs the views found
        // by initView, and initData needs the list to set the adapter on.
        rootView = inflater.inflate(R.layout.fragment_demand, null);
        headerView = inflater.inflate(R.layout.include_listview_header, null);
        initView();
        setEvents();
        initData();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same login and authentication gate as the publish button.
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            if (UserPrefs.getInstance().getLoginAuthentication() <= 0) {
                if (UserPrefs.getInstance().getLoginAuthentication() == 0) {
                    ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info,
                            "您的认证资料正在审核中，请耐心等待");
                } else {
                    gotoAuthencation();
                }
            } else if (parent.getAdapter().getItem(position) != null) {
                Intent intent = new Intent(getCurrentContext(), DemandDetailActivity.class);
                // parent.getAdapter() is the wrapping adapter that counts the header rows, so
                // position maps to the right item. Indexing adapter directly would be shifted by
                // the header count. The header row itself has no item and opens nothing.
                intent.putExtra("demandID", ((DemandListAPIModel.ResultModel.DemandListModel) parent.getAdapter().getItem(position)).getDemandId());
                startActivity(intent);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (adapter.demands != null)
            adapter.demands.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        // When offline, the refresh indicator is stopped here, because no request will complete
        // it.
        if (!DeviceInfo.isNetworkConnected(getCurrentContext())) {
            setNoWifiEmpty();
            emptyView.setVisibility(View.VISIBLE);
            pullToRefreshListView.onRefreshComplete();
        } else {
            loadDemandList();
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Only the pull-down (start) loading layout gets these labels; the last-updated label
        // shows the time of the last successful load.
        ILoadingLayout layout = refreshView.getLoadingLayoutProxy(true, false);
        layout.setPullLabel(getString(R.string.pull_down_PullLabel));
        layout.setRefreshingLabel(getString(R.string.pull_down_RefreshingLabel));
        layout.setReleaseLabel(getString(R.string.pull_down_ReleaseLabel));
        layout.setLastUpdatedLabel("最后更新：" + DateUtil.formatDayAndTime(mUpdateTime));
    }

    /**
     * Left empty: further pages come from scrolling to the bottom in onScrollStateChanged.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes header rows, so this fires when the last row is visible at rest,
            // the server reported more pages and no page request is pending.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !isLoading) {
                // Example: one header plus 10 rows gives getCount 11; when position 10 is the last
                // visible row, pageIndex goes from 1 to 2 and page 2 is requested.
                pageIndex++;
                loadDemandList();
            }
        }
    }

    private void loadDemandList() {
        LogUtil.i("///////////////请求数据。。");
        // Set before the request so a second scroll to the bottom sends nothing while this one is
        // pending; both callbacks clear it.
        isLoading = true;
        ApiProvider.getLawyerApi().getDemandList(mBudgetSort, mBudgetStatus, mStatus, mProvince, mCity, mDistrict, pageIndex, PAGE_SIZE, mDemandTypeIds, new ApiCallback<String>() {
            @Override
            public void handleSuccess(final String response, Header[] headers, final int statusCode) {
                LogUtil.i("///////////////请求数据。。ok");
                // Parsing and state updates run on the callback's thread; only the adapter and
                // view changes are posted to the UI thread.
                isLoading = false;
                mUpdateTime = DateUtil.now();
                DemandListAPIModel apiModel = GsonUtil.fromJson2(response, DemandListAPIModel.class);
                list = apiModel.getResult().getDemandList();
                hasMore = apiModel.getResult().isHasMore();
                // If the fragment has no activity, the page is dropped, but hasMore and pageIndex
                // already reflect it.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows are appended, so callers that want a fresh list clear
                            // adapter.demands and reset pageIndex first.
                            adapter.demands.addAll(list);
                            adapter.notifyDataSetChanged();
                            pullToRefreshListView.onRefreshComplete();
                            // If there are still no rows after the append, the empty panel shows
                            // the no-data text and image; otherwise the panel is hidden.
                            if(adapter.demands != null && adapter.demands.size() == 0) {
                                settingEmptyView("暂无数据", R.mipmap.icon_empty_demand);
                            }
                            emptyView.setVisibility(adapter.demands.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void handleFailure(String response, Header[] headers, int statusCode) {
                // The failed page is asked for again by the next scroll to the bottom.
                isLoading = false;
                // Example: a scroll raised pageIndex from 2 to 3; the failure sets it back to 2,
                // so the next scroll asks for page 3 again. Page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // The counters are restored before this check so they stay consistent even if the
                // fragment is gone when the failure arrives.
                if (!isAdded()) {
                    return;
                }
                StatusModel statusModel = GsonUtil.fromJson2(response, StatusModel.class);
                // Status codes starting with "1081" are ignored: no toast is shown, and the
                // refresh indicator and loadingView stay as they are. A body that is no status
                // (e.g. a lost connection) counts as a failure.
                if (statusModel == null || !statusModel.getStatus().getStatusCode().startsWith("1081")) {
                    // The toast appears only when no rows are shown; a failed later page just
                    // stops the indicators.
                    if(adapter.demands == null || adapter.demands.size() == 0) {
                        ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, getString(R.string.get_lawyer_list_fail));
                    }
                    pullToRefreshListView.onRefreshComplete();
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
}
