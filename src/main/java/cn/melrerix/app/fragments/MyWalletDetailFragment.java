/*
 * Shows one paged list of wallet account records for a single filter type, which getInstance puts
 * in the arguments and onCreate reads back. onCreateView inflates the layout, finds the list and
 * loading views, binds the listeners and then loads page 1 when a network is present.
 * loadMyWalletList requests the current pageIndex with PAGE_SIZE and appends each returned page to
 * the adapter's records. A pull-down clears the records and restarts at page 1, while a scroll
 * that stops on the last row asks for the next page. Tapping a row opens the record detail screen,
 * or the login flow when no token is stored.
 */
package cn.melrerix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.MyWalletRecordItemDetailActivity;
import cn.melrerix.app.adapter.AccountRecordAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.APIModel.AccountRecordAPIModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.widget.LoadingView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 我的钱包记录列表
 */
public class MyWalletDetailFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnPullEventListener,
        PullToRefreshBase.OnRefreshListener2 {
    /**
     * Each tab keeps its own page counter; pull-down resets it to 1, and a failed page request
     * takes it back by one.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with every request; whether another page is fetched depends on the server's
     * hasMore flag, not on this size.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Record type sent with each request; onCreate sets it from the "filterType" argument and it
     * stays 0 without one.
     */
    private int mFilterType = 0;
    /**
     * Copied from each successful response. It starts false, so scroll paging cannot start before
     * the first page arrives.
     */
    private boolean hasMore = false;
    /**
     * True while a page request is pending, so the scroll listener sends no second one.
     */
    private boolean isLoading = false;
    /**
     * Local date-time string from DateUtil.now for the last successful load, shown as the pull
     * header's last-updated label. initData fills it before any request so the label always has a
     * value to format.
     */
    private String mUpdateTime = null;
    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    private static final String mPageName = "MyWalletDetailFragment";
    private LoadingView loadingView = null;
    private PullToRefreshListView pullToRefreshListView;
    private AccountRecordAdapter adapter = null;
    /**
     * Holds only the page last returned; the adapter's records accumulate every page.
     */
    private List<AccountRecordAPIModel.ResultModel.ListModel> list = null;

    /**
     * Stores the type under "filterType" in the arguments bundle, which is kept when the fragment
     * is re-created, so onCreate can read it back.
     */
    public static MyWalletDetailFragment getInstance(int type) {
        MyWalletDetailFragment fragment = new MyWalletDetailFragment();
        Bundle args = new Bundle();
        args.putInt("filterType", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after initView because it sets the adapter on pullToRefreshListView. With no
     * network it shows the no-network empty view and sends no request.
     */
    private void initData() {
        if (StringUtil.isEmpty(mUpdateTime)) {
            mUpdateTime = DateUtil.now();
        }
        adapter = new AccountRecordAdapter(getCurrentContext());
        pullToRefreshListView.setAdapter(adapter);
        if (!DeviceInfo.isNetworkConnected(getCurrentContext())) {
            setNoWifiEmpty();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadMyWalletList();
        }
    }

    /**
     * The empty view is registered before any data arrives, so an empty adapter shows it instead
     * of a blank list.
     */
    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        initEmptyView();
        pullToRefreshListView.setEmptyView(emptyView);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_bar);
    }

    /**
     * Sets isLoading before the call so that a scroll during the request cannot start a second
     * page.
     */
    private void loadMyWalletList() {
        LogUtil.i("请求消费录,类型===" + mFilterType);
        isLoading = true;
        // All parameters go as strings, e.g. type 0, page 2 and size 10 become "0", "2" and "10".
        ApiProvider.getUserApi().getAccountRecords(String.valueOf(mFilterType), String.valueOf(pageIndex), String.valueOf(PAGE_SIZE), new ResponseHandler<String>() {
            @Override
            public void onSuccess(String body, Header[] headers, int statusCode) {
                LogUtil.i(body);
                isLoading = false;
                // A fragment that has left its screen has no activity and no list to update.
                if (!isAdded()) {
                    return;
                }
                // Only a successful response moves the last-updated time forward.
                mUpdateTime = DateUtil.now();
                AccountRecordAPIModel model = GsonUtil.fromJson2(body, AccountRecordAPIModel.class);
                list = model.getResult().getList();
                hasMore = model.getResult().isHasMore();
                // The adapter and list updates run through runOnUiThread so that they touch the
                // views on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends instead of replacing. onPullDownToRefresh clears the records
                        // first, so page 1 after a refresh starts from an empty list.
                        adapter.records.addAll(list);
                        adapter.notifyDataSetChanged();
                        pullToRefreshListView.onRefreshComplete();
                        // The empty-records view is set only when nothing is left in the list
                        // after the append.
                        if (adapter.records == null || adapter.records.size() == 0) {
                            settingEmptyView("暂无记录", R.mipmap.icon_empty_transaction);
                        }
                    }
                });
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String body, Header[] headers, int statusCode) {
                // The failed page is asked for again by the next scroll to the bottom.
                isLoading = false;
                // Example: if page 3 fails, pageIndex drops to 2 and the next scroll raises it
                // back to 3. Page 1 never goes below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                if (adapter.records == null || adapter.records.size() == 0) {
                    settingEmptyView("暂无记录", R.mipmap.icon_empty_transaction);
                }
                // Ends the refresh on failure as well, so the header leaves its refreshing state.
                pullToRefreshListView.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The retry button is bound only when it is non-null.
     */
    private void setEvents() {
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnScrollListener(this);
        pullToRefreshListView.setOnPullEventListener(this);
        pullToRefreshListView.setOnItemClickListener(this);
        if (btnTry != null) {
            btnTry.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled. It repeats initData's network check and reloads the
        // current pageIndex.
        switch (v.getId()) {
            case R.id.btnTry:
                if (!DeviceInfo.isNetworkConnected(getCurrentContext())) {
                    setNoWifiEmpty();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    loadMyWalletList();
                }
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("filterType")) {
            mFilterType = args.getInt("filterType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. initView must come first because setEvents and initData use
        // the views it finds.
        rootView = inflater.inflate(R.layout.fragment_my_wallet_detail_layout, null, false);
        initView();
        setEvents();
        initData();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty token sends the user to login instead of to the detail screen.
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getCurrentContext(), MyWalletRecordItemDetailActivity.class);
            // Reads the row's item through the parent's adapter at the raw position and passes it
            // as the "recordDetailModel" extra.
            intent.putExtra("recordDetailModel", (AccountRecordAPIModel.ResultModel.ListModel) parent.getAdapter().getItem(position));
            startActivity(intent);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * Clears the records and resets pageIndex to 1 before requesting, so the reload replaces the
     * list instead of appending to it. Without a network the refresh is ended at once so the
     * header does not stay in its refreshing state.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (adapter.records != null) {
            adapter.records.clear();
        }
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        if (!DeviceInfo.isNetworkConnected(getCurrentContext())) {
            setNoWifiEmpty();
            pullToRefreshListView.onRefreshComplete();
        } else {
            loadMyWalletList();
        }
    }

    /**
     * Sets the header labels on every pull event, so the last-updated label always shows
     * mUpdateTime as formatted by DateUtil.formatDayAndTime: a day word or date followed by HH:mm.
     */
    @Override
    public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_down_PullLabel));
        startLabels.setRefreshingLabel(getString(R.string.pull_down_RefreshingLabel));
        startLabels.setReleaseLabel(getString(R.string.pull_down_ReleaseLabel));
        startLabels.setLastUpdatedLabel("最后更新：" + DateUtil.formatDayAndTime(mUpdateTime));
    }

    /**
     * Pull-up does nothing; the next page is loaded from onScrollStateChanged instead.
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
        // The next page loads only when scrolling stops on the last row, the previous response
        // reported more data and no page request is pending.
        if (scrollState == SCROLL_STATE_IDLE) {
            // Example: on an idle stop at the last row with hasMore true and no request pending,
            // pageIndex goes from 1 to 2 and page 2 is requested.
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && hasMore && !isLoading) {
                pageIndex += 1;
                loadMyWalletList();
            }
        }
    }
}
