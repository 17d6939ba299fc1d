/*
 * Shows a paged list of the demands the user has grabbed, fetched with getRobDemandList, with
 * pull-down refresh and load-more when scrolling stops at the bottom. It reuses the
 * activity_my_demand_layout layout and sets its own title. onCreate binds the views, wires the
 * listeners, then calls initData, which sets the adapter and starts the first request unless the
 * device is offline. Each successful response appends rows to adapter.demands on the UI thread,
 * and pull-down clears them and resets pageIndex to 1. The scroll listener and the callbacks share
 * pageIndex, hasMore and isLoading. Tapping a row opens DemandDetailActivity with isResolve set,
 * or the login flow if no token is stored.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.DemandListAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.net.ApiCallback;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.model.APIModel.DemandListAPIModel;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.LoadingView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 我抢的任务列表
 */
public class MyRobDemandActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener<ListView>, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Rows asked for per request; with pageIndex 3 the request covers rows 21 to 30.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Only pull-down refresh resets it to 1, each scroll-to-bottom load adds one, and a failed load
     * takes that one back.
     */
    private int pageIndex = 1;

    /**
     * True while a list request is pending, so that scrolling to the bottom asks for no more pages.
     */
    private boolean isLoading = false;

    private PullToRefreshListView pullToRefreshListView;
    private ImageButton btnBack;
    private TextView tvTitle;

    private DemandListAdapter adapter = null;

    /**
     * Copied from isHasMore on each non-empty successful response. It starts false, so scrolling
     * loads nothing before the first page arrives.
     */
    private boolean hasMore = false;
    /**
     * Time of the last successful response, or of initData if none has arrived yet. The pull-down
     * header shows it.
     */
    private String mUpdateTime = null;
    /**
     * Sent unchanged as the first argument of every list request; nothing in this class changes
     * it.
     */
    private int mStatus = -1;
    /**
     * Holds the rows parsed from the latest non-empty response until the UI-thread runnable
     * appends them.
     */
    private List<DemandListAPIModel.ResultModel.DemandListModel> list = null;
    private LoadingView loadingView = null;

    private void initData() {

        // Set only when empty, so the header has a time to format before any response.
        if (StringUtil.isEmpty(mUpdateTime)) {
            mUpdateTime = DateUtil.now();
        }

        adapter = new DemandListAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
        // When offline there is no request and the loading view stays hidden. The offline empty
        // state offers btnTry.
        if (!DeviceInfo.isNetworkConnected(this)) {
            setNoWifiEmpty();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadMyDemandList();
        }

        // The title is set here because the shared layout is also used by the demand list screen.
        tvTitle.setText("抢的任务");
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        initEmptyView();
        pullToRefreshListView.setEmptyView(emptyView);
        loadingView = (LoadingView) findViewById(R.id.loading_bar);
    }

    /**
     * 获取我抢的任务
     */
    private void loadMyDemandList() {

        // Set before the call so a scroll stop during the request starts no second page. Both
        // callbacks clear it.
        isLoading = true;
        ApiProvider.getLawyerApi().getRobDemandList(mStatus, pageIndex, PAGE_SIZE, new ApiCallback<String>() {
            @Override
            public void handleSuccess(String response, Header[] headers, int statusCode) {
                isLoading = false;
                // The raw response body is logged before it is parsed.
                LogUtil.i(response);
                mUpdateTime = DateUtil.now();
                if (!StringUtil.isEmpty(response)) {
                    // The JSON body is parsed into DemandListAPIModel. Its result supplies the
                    // rows and the more-pages flag.
                    DemandListAPIModel model = GsonUtil.fromJson2(response, DemandListAPIModel.class);
                    list = model.getResult().getDemandList();
                    hasMore = model.getResult().isHasMore();
                }

                // The adapter and list are updated inside runOnUiThread so the changes happen on
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            // Rows are appended, so later pages follow earlier ones. Pull-down
                            // clears the rows first, so refreshed rows replace the old ones.
                            adapter.demands.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        pullToRefreshListView.onRefreshComplete();
                        // The empty message appears only when no rows are loaded at all, for
                        // example an empty first page.
                        if (adapter.demands == null || adapter.demands.size() == 0) {
                            settingEmptyView("暂无数据", R.mipmap.icon_empty_demand);
                        }
                    }
                });
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void handleFailure(String response, Header[] headers, int statusCode) {
                // A failure shows the empty view only if nothing was loaded before. Rows from
                // earlier pages stay on screen; the failed page is taken back and asked for again
                // by the next scroll to the bottom.
                isLoading = false;
                if (pageIndex > 1) {
                    pageIndex--;
                }
                pullToRefreshListView.onRefreshComplete();
                if(adapter.demands == null || adapter.demands.size() ==0){
                    settingEmptyView("暂无数据", R.mipmap.icon_empty_demand);
                }

                loadingView.setVisibility(View.GONE);
                // Every failure, whatever the status code, shows the same toast.
                ToastUtil.showToast(MyRobDemandActivity.this, R.mipmap.icon_info, getString(R.string.get_lawyer_list_fail));
            }
        });
    }

    private void setEvents() {
        btnBack.setOnClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnScrollListener(this);
        pullToRefreshListView.setOnPullEventListener(this);
        pullToRefreshListView.setOnItemClickListener(this);

        // btnTry is a base-class field and is wired only if non-null here. initView, which calls
        // initEmptyView, runs before this method.
        if(btnTry != null)
            btnTry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:
                goBackup();
                break;

            // Retry asks again for the current pageIndex and keeps the rows already shown.
            case R.id.btnTry:
                if (!DeviceInfo.isNetworkConnected(this)) {
                    setNoWifiEmpty();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    loadMyDemandList();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        CommonUtil.addActivity(this);
        setContentView(R.layout.activity_my_demand_layout);

        // initView finds the views that setEvents and initData need, and initData starts the first
        // request, so this order must stay.
        initView();
        setEvents();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtil.removeActivity(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // 滑动到最底部
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()
                - 1) {

            // 判断是否还要加载更多
            if (hasMore && !isLoading) {
                // Runs only when scrolling stops on the last row, the server reported more pages
                // and no request is pending. After page 1 the next request is page 2.
                pageIndex++;
                loadMyDemandList();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // With no stored token the user goes to login instead of the detail screen.
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            Intent intent = new Intent(MyRobDemandActivity.this, DemandDetailActivity.class);
            // The row comes from the AdapterView's adapter, cast to DemandListModel. Its id is
            // passed as demandID, with isResolve set to true.
            DemandListAPIModel.ResultModel.DemandListModel model = (DemandListAPIModel.ResultModel.DemandListModel)adapterView.getAdapter().getItem(position);
            intent.putExtra("demandID", model.getDemandId());
            intent.putExtra("isResolve", true);
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        // The old rows are cleared before the request, so the refreshed page 1 replaces the list.
        if(adapter.demands != null){
            adapter.demands.clear();
            adapter.notifyDataSetChanged();
        }

        pageIndex = 1;

        // When offline no callback will end the refresh, so it is ended here.
        if (!DeviceInfo.isNetworkConnected(this)) {
            setNoWifiEmpty();
            pullToRefreshListView.onRefreshComplete();
        } else {
            loadMyDemandList();
        }
    }

    /**
     * Left empty. More pages come from onScrollStateChanged.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Only the pull-down layout is labelled. The labels are set on every pull event, so the
        // last-updated text follows mUpdateTime.
        ILoadingLayout header = refreshView.getLoadingLayoutProxy(true, false);
        header.setPullLabel(getString(R.string.pull_down_PullLabel));
        header.setRefreshingLabel(getString(R.string.pull_down_RefreshingLabel));
        header.setReleaseLabel(getString(R.string.pull_down_ReleaseLabel));
        header.setLastUpdatedLabel("最后更新："+ DateUtil.formatDayAndTime(mUpdateTime));
    }
}
