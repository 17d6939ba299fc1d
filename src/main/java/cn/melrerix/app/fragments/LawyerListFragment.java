/*
 * Shows a paged list of lawyers loaded from the common API, with pull-down refresh, the next page
 * fetched when the list is scrolled to its last row, and a filter screen whose result restarts the
 * list. pageIndex, hasMore and isLoading are shared between the scroll listener, the refresh and
 * filter handlers, and the request callbacks. Rows from each page are appended to adapter.lawyers.
 * A request sets isLoading before it is sent, and the callback clears it, which keeps a second
 * page request from starting meanwhile. Tapping a row opens the detail screen only for a logged-in
 * user whose authentication value is above zero.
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
import android.widget.ImageButton;
import android.widget.ListView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.FilterLawyerActivity;
import cn.melrerix.app.activity.LawyerDetailActivity;
import cn.melrerix.app.adapter.LawyerAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.net.ApiCallback;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.model.APIModel.LawyerAPIModel;
import cn.melrerix.app.widget.LoadingView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

/**
 * 律师列表
 */

public class LawyerListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener<ListView>, PullToRefreshBase.OnRefreshListener2<ListView>{
    /**
     * Passed to the analytics agent's page start and end calls.
     */
    private final static String mPageName = "LawyerListFragment";

    /**
     * Sent as the page size with every list request.
     */
    private final static int PAGE_SIZE = 20;
    /**
     * It starts at 1 and is reset to 1 by pull-down refresh and by a new filter. A failed page
     * request takes it back by one.
     */
    private int pageIndex = 1;

    //筛选条件参数
    private String mProvince, mCity, mDistrict, mIndustrys;

    private PullToRefreshListView pullToRefreshListView = null;
    private ImageButton btnFilter = null;

    /**
     * Set to the current time on first load and after each successful response; the pull header
     * shows it as the last update.
     */
    private String mUpdateTime = null;
    /**
     * Score and work-year order values sent to the API; they start at 0 and 1 until a filter
     * result replaces them.
     */
    private int mScoreSort = 0,mYearSort = 1;

    //适配器
    private LawyerAdapter adapter = null;
    //是否还有更多数据
    private boolean hasMore = false;
    //是否正在请求一页数据
    private boolean isLoading = false;
    //加载动画
    private LoadingView loading_bar = null;

    private void initView(){
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        btnFilter = (ImageButton) rootView.findViewById(R.id.btnFilter);
        // Builds the base class's empty view before it is set, so the list can fall back to it
        // when it has no rows.
        initEmptyView();
        pullToRefreshListView.setEmptyView(emptyView);
        loading_bar = (LoadingView) rootView.findViewById(R.id.loading_bar);
    }

    private void setEvents(){
        btnFilter.setOnClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnScrollListener(this);
        pullToRefreshListView.setOnPullEventListener(this);
        pullToRefreshListView.setOnItemClickListener(this);
        // The retry button is wired only when it exists.
        if (null != btnTry){
            btnTry.setOnClickListener(this);
        }
    }

    private void gotoFilterActivity(){
        Intent intent = new Intent(getCurrentContext(), FilterLawyerActivity.class);
        // Request code 0 is the one onActivityResult matches.
        startActivityForResult(intent, 0);
        ActivityAnim.slideInFromTop(getActivity());
    }

    private void initData(){
        // Keeps an earlier time if one is already set.
        if (StringUtil.isEmpty(mUpdateTime)) {
            mUpdateTime = DateUtil.now();
        }

        adapter = new LawyerAdapter(getCurrentContext());
        pullToRefreshListView.setAdapter(adapter);

        // With no network, no request is made; the no-network empty state is shown instead.
        if(!DeviceInfo.isNetworkConnected(getCurrentContext())){
            setNoWifiEmpty();
        }else{
            loading_bar.setVisibility(View.VISIBLE);
            loadLawyerList();
        }
    }

    private void loadLawyerList(){
        ApiCallback<String> handler = new ApiCallback<String>() {
            @Override
            public void handleFailure(String responseString, Header[] headers, int statusCode) {
                // The failed page is asked for again by the next scroll to the bottom.
                isLoading = false;
                // Example: a scroll raised pageIndex from 2 to 3 and the request failed, so it
                // returns to 2 and the next scroll to the bottom raises it to 3 again. Page 1 is
                // never taken below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // isLoading and pageIndex are restored before this check so they stay right even
                // when the fragment is detached. getString and the views are only touched while it
                // is still added.
                if (!isAdded()) {
                    return;
                }
                // The failure empty view appears only when nothing is listed; rows already shown
                // stay and only the toast appears.
                if (null == adapter.lawyers || adapter.lawyers.size() == 0) {
                    settingEmptyView(getString(R.string.get_lawyer_list_fail), R.mipmap.icon_empty_laywer);
                }
                loading_bar.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, getString(R.string.get_lawyer_list_fail));
            }

            @Override
            public void handleSuccess(String responseString, Header[] headers, int statusCode) {
                isLoading = false;
                mUpdateTime = DateUtil.now();
                //解析数据
                LawyerAPIModel model = GsonUtil.fromJson2(responseString, LawyerAPIModel.class);

                //判断是否还有更多集合
                hasMore = model.getResult().isHasMore();
                // Later pages are appended, and a list that is still null takes the response list
                // as it is.
                if (null != adapter.lawyers){
                    adapter.lawyers.addAll(model.getResult().getLawyerList());
                } else {
                    adapter.lawyers = model.getResult().getLawyerList();
                }

                adapter.notifyDataSetChanged();
                // The empty message is shown only when the whole list, not just this page, has no
                // rows.
                if (adapter.lawyers.size() == 0){
                    settingEmptyView("暂无数据", R.mipmap.icon_empty_laywer);
                }
                pullToRefreshListView.onRefreshComplete();
                loading_bar.setVisibility(View.GONE);
            }
        };
        // Set before the call so the scroll listener cannot start a second page while this one is
        // in flight.
        isLoading = true;
        // The filter fields are null until a filter result sets them.
        ApiProvider.getCommonApi().getLawyerList(mScoreSort, mProvince, mCity, mDistrict, mIndustrys, mYearSort, pageIndex, PAGE_SIZE, handler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 0 is acted on. If the bundle is missing, the previous
        // filter values are kept but the list still reloads.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode){
                    case 0:
                        Bundle bundle = data.getExtras();
                        if (null != bundle){
                            mProvince = bundle.getString("province");
                            mCity = bundle.getString("city");
                            mDistrict = bundle.getString("area");
                            mIndustrys = bundle.getString("industry");

                            mScoreSort = bundle.getInt("scoreOrder");
                            mYearSort = bundle.getInt("workYearOrder");
                        }
//                        筛选后，重新加载数据
                        adapter.lawyers.clear();
                        adapter.notifyDataSetChanged();
                        // Clearing the rows and going back to page 1 makes the new filter's
                        // results start from the first page instead of being appended.
                        pageIndex = 1;
                        loadLawyerList();
                        break;
                }
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_lawyer_list, null, false);
        initView();
        setEvents();
        initData();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
//            筛选
            case R.id.btnFilter:
                gotoFilterActivity();
                break;
//            重新加载
            case R.id.btnTry:
                // A retry asks again for the current pageIndex.
                if (!DeviceInfo.isNetworkConnected(getCurrentContext())){
                    setNoWifiEmpty();
                } else {
                    loading_bar.setVisibility(View.VISIBLE);
                    //重新加载
                    loadLawyerList();
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滑动停止且已到最后一项、没有正在请求的一页时加载下一页
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !isLoading) {
            // Raised before the request; the failure handler lowers it again.
            pageIndex++;
            loadLawyerList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            // A value of 0 gets the "under review" toast, a negative value opens the
            // authentication screen, and only a positive value reaches the detail screen.
            if (UserPrefs.getInstance().getLoginAuthentication() <= 0){
                if (UserPrefs.getInstance().getLoginAuthentication() == 0){
                    ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, "您的认证资料正在审核中，请耐心等待");
                } else {
                    gotoAuthencation();
                }
            } else {

                //进入律师详情
                Intent loIntent = new Intent(getCurrentContext(), LawyerDetailActivity.class);
                // The row is read through the parent's adapter using the position the ListView
                // reports.
                loIntent.putExtra("lawyerID", ((LawyerAPIModel.ResultModel.LawyerListModel) parent.getAdapter().getItem(position)).getLawyerId());
                startActivity(loIntent);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The list may still be null if no response has arrived yet.
        if (null != adapter.lawyers) {
            adapter.lawyers.clear();
        }
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        if (!DeviceInfo.isNetworkConnected(getCurrentContext())) {
            setNoWifiEmpty();
            // With no network, onRefreshComplete is called here so the pull header does not stay
            // in its refreshing state.
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        loadLawyerList();
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Only the header layout, the start end of the list, is labelled; the footer proxy is
        // excluded.
        ILoadingLayout loadingLayout = refreshView.getLoadingLayoutProxy(true, false);
        loadingLayout.setPullLabel(getString(R.string.pull_down_PullLabel));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_down_RefreshingLabel));
        loadingLayout.setReleaseLabel(getString(R.string.pull_down_ReleaseLabel));
        // Shows the time of the last successful load, or of the first load if none has succeeded.
        loadingLayout.setLastUpdatedLabel("最后更新：" + DateUtil.formatDayAndTime(mUpdateTime));
    }

    /**
     * Left empty; further pages come from onScrollStateChanged instead.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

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
