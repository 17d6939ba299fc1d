/*
 * Shows court contact search results grouped by court in an expandable list, plus a list of
 * suggested keywords while the user types. onCreate runs initView, setEvents, then initData, which
 * reads the search filters from the intent extras and requests page 1. loadCourt sends the filters
 * with pageIndex and PAGE_SIZE, mergeCourtContacts folds each response into listResult, and
 * updateSearchResultData refreshes the adapter and expands every group. Scrolling to the bottom
 * while idle asks for the next page when the last response reported more. listResult is the same
 * list object the result adapter reads, and pageIndex is static, so it is reset on each new
 * search, in initData and in onDestroy.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.CourtContactAdapter;
import cn.melrerix.app.adapter.KeywordAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.model.APIModel.CourtDataAPIModel;
import cn.melrerix.app.model.APIModel.KeywordThinkDataAPIModel;

import com.mixiaoxiao.overscroll.OverScrollListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCourtResultActivity extends BaseActivity implements View
        .OnClickListener {

    /**
     * Number of contacts asked for per request; sent together with pageIndex to
     * searchCourtContacts.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Page number of the current or next request, starting at 1. Being static, it is shared by
     * every instance of this activity, which is why initData and onDestroy set it back to 1.
     */
    private static int pageIndex = 1;
    private ImageButton btnBack = null;
    private Button btnSearch = null;
    private EditText etKeyword = null;
    private OverScrollListView listKeywordView = null;
    private KeywordAdapter adapter = null;
    /**
     * Suggested keywords from the last getThinkKeywords response; each response replaces this
     * reference, so updateData has to hand the new list to the adapter again.
     */
    private List<String> listKeyData = null;
    private TextView btnSearchCancel = null;
    private ExpandableListView courtExpandableListView = null;
    /**
     * Last successful search response; the scroll listener reads its hasMore flag, and while it is
     * null no further page is requested.
     */
    private CourtDataAPIModel courtDataAPIModel = null;
    private CourtContactAdapter resultAdapter = null;
    /**
     * Court groups shown so far, accumulated across pages; the result adapter holds this same
     * list, so clearing or merging into it changes what the list displays after
     * notifyDataSetChanged.
     */
    public List<CourtDataAPIModel.ResultModel.CourtContactsListModel> listResult =
            null;
    private View layoutListViewContainer = null;

    private String mKeyword;
    private String mProvince;
    private String mCity;
    private String mLayoutCourt;
    private String mLayoutDepartment;
    private String mLayoutPost;
    private Button btnTry = null;
    protected View emptyView = null;
    // True while a page request is on its way, so reaching the bottom again asks for no page.
    private boolean isLoading = false;

    /**
     * Inflates a new, unattached view from the no-data layout each time it is called.
     */
    private View getEmptyView() {
        return View.inflate(this, R.layout.empty_no_data, null);
    }

    /**
     * Asks the server for keyword suggestions matching the current keyword and filters; on success
     * the parsed list replaces listKeyData and updateData redraws the suggestions, while a failure
     * is only logged.
     */
    private void getThinkKeywords() {
        ApiProvider.getCourtApi().getKeywordThinkData(mKeyword, mProvince, mCity, mLayoutCourt,
                mLayoutDepartment, mLayoutPost, new ResponseHandler<String>() {
                    @Override
                    public void onSuccess(String response, Header[] headers,
                                  int statusCode) {
                        KeywordThinkDataAPIModel dataAPIModel =
                                GsonUtil.fromJson2(response, KeywordThinkDataAPIModel.class);
                        listKeyData = dataAPIModel.getResult().getThinkList();
                        updateData();
                    }

                    @Override
                    public void onFailure(String error_msg, Header[] headers,
                                  int statusCode) {
                        LogUtil.i(error_msg);
                    }
                });
    }

    private void gotoFeedBackActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AddCourtFeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Needs initView first, since it writes into etKeyword and both list views. Resets paging,
     * shows the loading indicator that loadCourt's callbacks hide, copies the filters from the
     * extras (each stays null when there are no extras), and attaches empty lists to both adapters
     * before the first request.
     */
    private void initData() {
        pageIndex = 1;
        showLoading();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mLayoutCourt = bundle.getString("KeyLayoutCourt");
            mKeyword = bundle.getString("KeyWord");
            mProvince = bundle.getString("KeyProvince");
            mCity = bundle.getString("KeyCity");
            mLayoutPost = bundle.getString("KeyLayoutPost");
            mLayoutDepartment = bundle.getString("KeyLayoutDepartment");

            if (!StringUtil.isEmpty(mKeyword)) {
                etKeyword.setText(mKeyword);
                // Places the cursor after the prefilled keyword so typing continues at its end.
                etKeyword.setSelection(mKeyword.length());
            }
        }
        adapter = new KeywordAdapter(this);
        listKeyData = new ArrayList<>();
        adapter.data = listKeyData;

        this.listKeywordView.setAdapter(adapter);

        resultAdapter = new CourtContactAdapter(this);
        listResult = new ArrayList<>();
        resultAdapter.courts = listResult;

        courtExpandableListView.setEmptyView(getEmptyView());
        courtExpandableListView.setAdapter(resultAdapter);
        loadCourt();
    }

    private void initView() {
        this.btnBack = (ImageButton) findViewById(R.id.btnBack);
        this.btnSearch = (Button) findViewById(R.id.btnSearch);
        this.etKeyword = (EditText) findViewById(R.id.etKeyword);
        this.listKeywordView =
                (OverScrollListView) findViewById(R.id.listView);
        this.btnSearchCancel = (TextView) findViewById(R.id.search_cancel_text);
        courtExpandableListView =
                (ExpandableListView) findViewById(R.id.courtExpandableListView);
        this.layoutListViewContainer =
                findViewById(R.id.layoutListViewContainer);
        emptyView = findViewById(R.id.empty);
        btnTry = (Button) emptyView.findViewById(R.id.btnTry);
    }

    /**
     * Sends the current keyword, filters, pageIndex and PAGE_SIZE. isLoading stays true until one
     * of the callbacks runs, which keeps the scroll listener from asking for another page
     * meanwhile.
     */
    private void loadCourt() {
        isLoading = true;
        ApiProvider.getCourtApi().searchCourtContacts(mKeyword, mProvince, mCity, mLayoutCourt,
                mLayoutDepartment, mLayoutPost, pageIndex, PAGE_SIZE,
                new ResponseHandler<String>() {
                    @Override
                    public void onSuccess(String response, Header[] headers,
                                  int statusCode) {
                        LogUtil.i(response);

                        courtDataAPIModel =
                                GsonUtil.fromJson2(response, CourtDataAPIModel
                                        .class);
                        isLoading = false;

                        // Folds the new page into listResult before the adapter is notified, so a
                        // court split across the page boundary appears as one group.
                        mergeCourtContacts(courtDataAPIModel.getResult().getCourtContactsList());

                        updateSearchResultData();
                        hideLoading();
                    }

                    @Override
                    public void onFailure(String response, Header[] headers, int statusCode) {
                        LogUtil.i(response);
                        isLoading = false;
                        // A next page that failed is asked for again at the next scroll.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        hideLoading();
                        ToastUtil.showToast(SearchCourtResultActivity.this, R.mipmap.icon_info,
                                getString(R.string.get_lawyer_list_fail));
                    }
                });
    }

    /**
     * A court's contacts can be split across two pages. If the new page starts with the same
     * courtId as the last stored group, that first group is removed from the incoming list and its
     * contacts are appended to the stored group. Example: stored last group court 7 with 3
     * contacts, new page [court 7 with 2 contacts, court 9] gives court 7 with 5 contacts, then
     * court 9. Only the first incoming group is checked, and an empty page adds nothing. The
     * caller's list is modified.
     */
    private void mergeCourtContacts(List<CourtDataAPIModel.ResultModel.CourtContactsListModel> courtContactsList) {
        int listResultSize = listResult.size();
        if (listResultSize > 0) {
            CourtDataAPIModel.ResultModel.CourtContactsListModel
                    courtContactsListModel = listResult.get(listResultSize - 1);
            if (courtContactsList.size() > 0 && courtContactsList.get(0).getCourtId() == courtContactsListModel.getCourtId()) {
                //合并处理
                CourtDataAPIModel.ResultModel.CourtContactsListModel item = courtContactsList.remove(0);
                listResult.get(listResultSize - 1).getCourtContactList().addAll(item.getCourtContactList());
            }
            // Whatever remains of the incoming page, possibly nothing after the merge, is appended
            // in the order the server sent it.
            listResult.addAll(courtContactsList);
        } else {
            listResult.addAll(courtContactsList);
        }

    }

    /***
     * 不考虑顺序完全打乱，保证按照courtid为key分组
     * @param courtContactsList
     */
    private void mergeCourtContactsV1(List<CourtDataAPIModel.ResultModel.CourtContactsListModel> courtContactsList) {

        // Builds a map from courtId to group for the incoming page, folding repeated courtIds into
        // the first group seen, so each court appears once whatever order the page has.
        int courtContactiListSize = courtContactsList.size();
        Map<Integer, CourtDataAPIModel.ResultModel.CourtContactsListModel>
                courtContactMap = new HashMap<>();
        //先处理要加入的courtContacts
        for (int i = 0; i < courtContactiListSize; i++) {
            CourtDataAPIModel.ResultModel.CourtContactsListModel
                    courtContactsListModel = courtContactsList.get(i);
            if (!courtContactMap.containsKey(courtContactsListModel
                    .getCourtId())) {
                courtContactMap.put(courtContactsListModel.getCourtId(),
                        courtContactsListModel);
            } else {
                courtContactMap.get(courtContactsListModel.getCourtId())
                        .getCourtContactList().addAll(courtContactsListModel.getCourtContactList());
            }
        }
        // Any incoming court already present in listResult has its contacts added to the stored
        // group and is taken out of the map, so it is not appended a second time.
        int listResultSize = listResult.size();
        for (int i = 0; i < listResultSize; i++) {
            CourtDataAPIModel.ResultModel.CourtContactsListModel
                    courtContactsListModel = listResult.get(i);
            if (courtContactMap.get(courtContactsListModel.getCourtId()) !=
                    null) {
                //合并courtContacts
                CourtDataAPIModel.ResultModel.CourtContactsListModel
                        courtContacts = courtContactMap.remove(courtContactsListModel.getCourtId());
                listResult.get(i).getCourtContactList().addAll(courtContacts.getCourtContactList());
            }
        }

        // Courts not shown yet are appended in the map's iteration order, which HashMap does not
        // define, so their order can differ from the server's. Example: stored [court 3], incoming
        // [court 5, court 3, court 5] gives court 3 with both sets of its contacts, then court 5
        // with the contacts of both its entries.
        for (Map.Entry<Integer, CourtDataAPIModel.ResultModel
                .CourtContactsListModel> courtMapEntry :
                courtContactMap.entrySet()) {
            listResult.add(courtMapEntry.getValue());
        }
    }


    /**
     * Wires the buttons, the keyword box and the three result-list listeners; it runs before
     * initData, so the listeners are in place before the first response arrives.
     */
    private void setEvents() {
        this.btnBack.setOnClickListener(this);
        this.btnSearch.setOnClickListener(this);
        this.btnSearchCancel.setOnClickListener(this);

        listKeywordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the list and it scrolls normally after
                // the keyboard is hidden.
                hideSoftInputMethod(v);
                return false;
            }
        });

        this.btnTry.setOnClickListener(this);
        this.etKeyword.setFocusable(true);
        this.etKeyword.setFocusableInTouchMode(true);
        this.etKeyword.requestFocus();
        this.etKeyword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Every change of text sends a new suggestion request; clearing the box instead hides
            // the suggestion list and the cancel button without a request.
            public void afterTextChanged(Editable editable) {
                mKeyword = editable.toString();
                if (!StringUtil.isEmpty(mKeyword)) {
                    btnSearchCancel.setVisibility(View
                            .VISIBLE);
                    listKeywordView.setVisibility(View
                            .VISIBLE);
                    getThinkKeywords();
                } else {
                    listKeywordView.setVisibility(View.GONE);
                    btnSearchCancel.setVisibility(View
                            .GONE);
                }
            }
        });

        // Opens the contact detail screen for the tapped contact, reading it from the adapter by
        // group and child position.
        courtExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                LogUtil.i(groupPosition + ":" + childPosition);
                CourtDataAPIModel.ResultModel.CourtContactsListModel
                        .CourtContactListModel contact =
                        (CourtDataAPIModel.ResultModel.CourtContactsListModel
                                .CourtContactListModel)
                                expandableListView
                                        .getExpandableListAdapter()
                                        .getChild(groupPosition, childPosition);
                Intent intent = new Intent(SearchCourtResultActivity.this,
                        CourtContactDetailActivity.class);
                intent.putExtra("workerName", contact.getWorkerName());
                intent.putExtra("duty", contact.getDuty());
                intent.putExtra("phoneNumber", contact
                        .getPhoneNumber());
                intent.putExtra("courtName", contact.getCourtName());
                // Province and city are joined with no separator between them.
                intent.putExtra("region", contact.getProvince() +
                        contact.getCity());
                intent.putExtra("department", contact.getDepartment());
                intent.putExtra("office", contact.getOffice());
                intent.putExtra("courtContactId", contact
                        .getCourtContactsId());

                startActivity(intent);
                return false;
            }
        });
        courtExpandableListView.setOnScrollListener(new AbsListView
                .OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The bottom counts as reached when the last visible position is the final one,
                // e.g. position 24 when the list has 25 rows, group and child rows counted alike.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition()
                        == absListView.getCount() - 1) {
                    // Asks for more only when the previous response said more pages exist and
                    // no page is still on its way.
                    if (!isLoading && courtDataAPIModel != null && courtDataAPIModel
                            .getResult().isHasMore()) {
                        pageIndex++;
                        loadCourt();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        // Opens the court detail screen with the group's name, phone and address. Returning true
        // marks the click as handled, so tapping a group does not collapse it and the groups stay
        // expanded.
        courtExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView,
                                        View view, int pos, long groupId) {
                CourtDataAPIModel.ResultModel.CourtContactsListModel groupItem
                        =
                        (CourtDataAPIModel.ResultModel.CourtContactsListModel)
                                expandableListView
                                        .getExpandableListAdapter()
                                        .getGroup(pos);
                Intent intent = new Intent(SearchCourtResultActivity.this,
                        CourtDetailActivity.class);
                intent.putExtra("courtName", groupItem.getCourtName());
                intent.putExtra("phoneNumber", groupItem.getPhoneNumber());
                intent.putExtra("address", groupItem.getAddress());

                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Routes the adapter update through runOnUiThread, so it can be called from the network
     * callback whatever thread that callback runs on.
     */
    private void updateData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.data = listKeyData;
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Refreshes the result adapter, expands every group so the contacts show without a tap, and
     * shows the layout's empty view only when there are no groups.
     */
    private void updateSearchResultData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultAdapter.courts = listResult;
                resultAdapter.notifyDataSetChanged();
            }
        });
        int groupSize = resultAdapter.getGroupCount();
        for (int i = 0; i < groupSize; i++) {
            courtExpandableListView.expandGroup(i);
        }
        if (groupSize == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBackup();
                break;
            case R.id.btnSearch:
                // a new search starts again from the first page
                pageIndex = 1;
                // Clearing and notifying before the request makes page 1 replace the old results
                // instead of being appended to them.
                listResult.clear();
                resultAdapter.notifyDataSetChanged();
                loadCourt();
                showLoading();
                break;
            case R.id.search_cancel_text:
                // Setting empty text fires afterTextChanged, which hides the suggestions and the
                // cancel button; the search then reruns from page 1 with an empty keyword and the
                // other filters unchanged.
                this.etKeyword.setText("");
                mKeyword = "";
                showSoftInputMethod(etKeyword);
                pageIndex = 1;
                listResult.clear();
                resultAdapter.notifyDataSetChanged();
                loadCourt();
                break;
            // The empty view's button leads to the feedback screen.
            case R.id.btnTry:
                gotoFeedBackActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        initView();
        setEvents();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Resets the shared static page number so the next instance does not start from this one's
        // page.
        pageIndex = 1;
        super.onDestroy();
    }
}
