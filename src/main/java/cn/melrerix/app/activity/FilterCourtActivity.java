/*
 * A court-search filter screen where the user narrows a search by region, then court, then
 * department, then post, plus a typed keyword with server suggestions. Choosing a level clears
 * every level below it and fetches the option list for the next level with all current filters.
 * Typing swaps the filter panel for a suggestion list fetched with the same filters. Pressing
 * search or picking a suggestion opens the result screen with six extras and saves the search to
 * history on a background executor. The history list is read from the database off the main thread
 * and pushed to its adapter on the UI thread.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.AppContext;
import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.KeywordAdapter;
import cn.melrerix.app.adapter.SearchHistoryAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.callback.StringValueCallback;
import cn.melrerix.app.db.CourtSearchDao;
import cn.melrerix.app.model.APIModel.CourtThinkDataAPIModel;
import cn.melrerix.app.model.APIModel.KeywordThinkDataAPIModel;
import cn.melrerix.app.model.ViewModel.SearchCourtHistoryViewModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.task.ExecutorTasks;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.CityPickerWindow;
import cn.melrerix.app.widget.CutomListView;
import cn.melrerix.app.widget.WheelPickerPopup;

import com.mixiaoxiao.overscroll.OverScrollListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class FilterCourtActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Picker levels, passed to initThinkData and initWheelView.
	 */
	private static final int COURT_POST=1;
	private static final int COURT_DEPARTMENT=2;
	private static final int COURT=3;
	private View layoutCourt;
	private View layoutDepartment;
	private View layoutPost;
	private View layoutRegion;
	private TextView tvCourt;
	private TextView tvDepartment;
	private TextView tvPost;
	private TextView tvRegion;
	/**
	 * Province and city are set only by the region picker; until then they stay null and are sent
	 * as null in every API call and search.
	 */
	private String mProvince = null;
	private String mCity = null;
	private ImageButton btnBack = null;
	private Button btnSearch = null;
	// 裁判所
	private String mLayoutCourt;
	// 部门
	private String mLayoutDepartment;
	// 职称
	private String mLayoutPost;
	// 地区
	private String mLayoutRegion;
	// 搜索关键字
	private String mKeyword = null;

	/**
	 * Anchor view for both the region picker and the wheel picker, each shown at the top of the
	 * screen.
	 */
	private View viewPop = null;
	private EditText etKeyword = null;
	private View layoutContainer = null;
	private OverScrollListView listView = null;
	private CutomListView historyListView = null;
	private KeywordAdapter adapter = null;
	private SearchHistoryAdapter histroyAdapter = null;
	private List<String> listData = null;
	/**
	 * Option lists for the three wheel pickers, filled asynchronously by initThinkData; they stay
	 * null until a response arrives or after a failed one, and onClick checks for null and empty
	 * before showing a picker.
	 */
	private List<String> listCourt;
	private List<String> listDepartment;
	private List<String> listPost;
	private TextView btnSearchCancel = null;
	private Button btnAddCourt = null;
	private List<SearchCourtHistoryViewModel> searchCourtHistoryViewModels = null;

	/**
	 * The record is saved after the result screen starts, and the background task reads the six
	 * fields when it runs, not when this method is called.
	 */
	private void gotoSearchResultActivity() {
		Intent intent = new Intent(this,SearchCourtResultActivity.class);
		intent.putExtra("KeyLayoutCourt", mLayoutCourt);
		intent.putExtra("KeyWord", mKeyword);
		intent.putExtra("KeyProvince", mProvince);
		intent.putExtra("KeyCity", mCity);
		intent.putExtra("KeyLayoutPost",mLayoutPost);
		intent.putExtra("KeyLayoutDepartment",mLayoutDepartment);
		startActivity(intent);
		addSearchRecordToDB();
	}

	/**
	 * Saving and reloading run in one task, so the reload sees the new row;
	 * getSearchCourtHistoryList then posts the adapter update to the UI thread itself.
	 */
	private void addSearchRecordToDB() {
		ExecutorTasks.execute(new Runnable() {
			@Override
			public void run() {
				CourtSearchDao.getInstance(AppContext.appContext).saveSearchHistory(mProvince,mCity,mLayoutCourt,mLayoutDepartment,mLayoutPost,mKeyword);
				getSearchCourtHistoryList();
			}
		});
	}

	private void gotoCourtFeedback() {
		Intent intent = new Intent(this,AddCourtFeedbackActivity.class);
		startActivity(intent);
		ActivityAnim.slideInFromTop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_court);
		initView();
		setEvents();
		initData();
	}

	/**
	 * Both adapters get empty lists first, so the lists render empty until the suggestion request
	 * or the history read replaces their data.
	 */
	private void initData() {
		adapter = new KeywordAdapter(this);
		listData = new ArrayList<>();
		adapter.data = listData;
		listView.setAdapter(adapter);

		List<SearchCourtHistoryViewModel> lists = new ArrayList<>();
		histroyAdapter = new SearchHistoryAdapter(this);
		histroyAdapter.data = lists;
		historyListView.setAdapter(histroyAdapter);

		getSearchCourtHistoryListTask();
	}

	private void getSearchCourtHistoryListTask() {
		ExecutorTasks.execute(new Runnable() {
			@Override
			public void run() {
				getSearchCourtHistoryList();
			}
		});
	}

	/**
	 * Both callers run this on an ExecutorTasks worker, so the database read stays off the main
	 * thread and only the adapter swap goes through runOnUiThread.
	 */
	private List<SearchCourtHistoryViewModel> getSearchCourtHistoryList() {
		searchCourtHistoryViewModels = CourtSearchDao.getInstance(this).getSearchHistory();
		// A null result from the DAO leaves the list shown before unchanged.
		if (searchCourtHistoryViewModels != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					histroyAdapter.data = searchCourtHistoryViewModels;
					histroyAdapter.notifyDataSetChanged();
				}
			});
		}
		return null;
	}

	/**
	 * Sends all current filters and stores the returned list only for the level asked for; for
	 * example, after court X is chosen, COURT_DEPARTMENT is requested with court X and null
	 * department and post, and the result lands in listDepartment.
	 */
	private void initThinkData(final int type){
		ApiProvider.getCourtApi().getCourtThinkData(mProvince,mCity,mLayoutCourt,mLayoutDepartment,mLayoutPost,new ResponseHandler<String>(){
			@Override
			public void onFailure(String response, Header[] headers, int statusCode) {
				// Only the list asked for is emptied, so its picker shows its "none" toast.
				switch (type){
					case COURT:
						listCourt = null;
						break;
					case COURT_DEPARTMENT:
						listDepartment = null;
						break;
					case COURT_POST:
						listPost = null;
						break;
				}
			}
			@Override
			public void onSuccess(String response, Header[] headers, int statusCode) {
				LogUtil.i(response);
				// The parsed model is used without a null check, so the result must contain a
				// result object with think data.
				CourtThinkDataAPIModel thinkDataAPIModel = GsonUtil.fromJson2(response,CourtThinkDataAPIModel.class);
				switch (type){
					case COURT:
						listCourt = thinkDataAPIModel.getResult().getThinkData();
						break;
					case COURT_DEPARTMENT:
						listDepartment = thinkDataAPIModel.getResult().getThinkData();
						break;
					case COURT_POST:
						listPost = thinkDataAPIModel.getResult().getThinkData();
						break;
				}
			}
		});
	}
	private void initView() {
		layoutCourt = findViewById(R.id.layout_court);
		layoutDepartment = findViewById(R.id.layout_department);
		layoutPost = findViewById(R.id.layout_post);
		layoutRegion = findViewById(R.id.layout_reg);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnSearch = (Button) findViewById(R.id.btnSearch);

		tvPost = (TextView) findViewById(R.id.tvPost);
		tvCourt = (TextView) findViewById(R.id.tvCourt);
		tvDepartment = (TextView) findViewById(R.id.tvDepartment);
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		viewPop = findViewById(R.id.viewPop);
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		listView = (OverScrollListView) findViewById(R.id.listView);
		layoutContainer = findViewById(R.id.layoutContainer);
		btnSearchCancel = (TextView) findViewById(R.id.search_cancel_text);
		btnAddCourt = (Button) findViewById(R.id.btnAddCourt);
		historyListView = (CutomListView) findViewById(R.id.historyListView);
		historyListView.setAutoHeight(true);
	}

	private void setEvents() {
		btnAddCourt.setOnClickListener(this);
		layoutCourt.setOnClickListener(this);
		layoutDepartment.setOnClickListener(this);
		layoutPost.setOnClickListener(this);
		layoutRegion.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnSearchCancel.setOnClickListener(this);

		// Touching the suggestion list hides the keyboard, and returning false leaves the touch
		// unconsumed so the list still scrolls and handles item clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				FilterCourtActivity.this.hideSoftInputMethod(view);
				return false;
			}
		});

		// A history row reopens the results with its own stored values rather than the screen's
		// fields, and it does not save a new history record.
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchCourtHistoryViewModel searchCourtHistoryViewModel = (SearchCourtHistoryViewModel) parent.getAdapter().getItem(position);
				if (searchCourtHistoryViewModel != null) {
					Intent intent = new Intent(FilterCourtActivity.this,SearchCourtResultActivity.class);
					intent.putExtra("KeyLayoutCourt", searchCourtHistoryViewModel.getCourtName());
					intent.putExtra("KeyWord", searchCourtHistoryViewModel.getKeyword());
					intent.putExtra("KeyProvince", searchCourtHistoryViewModel.getRegion());
					intent.putExtra("KeyCity", searchCourtHistoryViewModel.getCity());
					intent.putExtra("KeyLayoutPost",searchCourtHistoryViewModel.getOfficer());
					intent.putExtra("KeyLayoutDepartment",searchCourtHistoryViewModel.getDepartment());
					startActivity(intent);
				}
			}
		});

		// Focuses the keyword field when the screen opens so the user can type at once.
		etKeyword.setFocusable(true);
		etKeyword.setFocusableInTouchMode(true);
		etKeyword.requestFocus();
		etKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// Every edit that leaves text triggers a new suggestion request, so typing "ab" sends
			// two; clearing the field hides the suggestions and brings back the filter panel and
			// history.
			@Override
			public void afterTextChanged(Editable editable) {
				mKeyword = editable.toString();
				if (!StringUtil.isEmpty(mKeyword)) {
					btnSearchCancel.setVisibility(View.VISIBLE);
					layoutContainer.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					getThinkKeywords();
				} else {
					layoutContainer.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					btnSearchCancel.setVisibility(View.GONE);
				}
			}
		});
		// A chosen suggestion replaces the typed keyword before the search starts, so the
		// suggestion text is both searched and saved.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mKeyword = (String) parent.getAdapter().getItem(position);
				gotoSearchResultActivity();
			}
		});
	}

	private void getThinkKeywords() {

		// Suggestions are scoped by the current region, court, department and post as well as the
		// keyword.
		ApiProvider.getCourtApi().getKeywordThinkData(mKeyword, mProvince, mCity, mLayoutCourt, mLayoutDepartment, mLayoutPost, new ResponseHandler<String>() {
			@Override
			public void onFailure(String response, Header[] headers, int statusCode) {
				LogUtil.i(response);
			}

			@Override
			public void onSuccess(String response, Header[] headers, int statusCode) {
				LogUtil.i(response);
				KeywordThinkDataAPIModel keywordThinkDataAPIModel = GsonUtil.fromJson2(response, KeywordThinkDataAPIModel.class);
				// The field gets the new list reference, and updateData points the adapter at it
				// before refreshing.
				listData = keywordThinkDataAPIModel.getResult().getThinkList();
				updateData();
			}
		});
	}

	/**
	 * 显示地区选择框
	 */
	private void showRegion() {
		// The picker opens on the current province and city; the district is passed as an empty
		// string and ignored on return.
		CityPickerWindow cityPicker = new CityPickerWindow(this);
		cityPicker.setSelectedAddress(mProvince,mCity,"");
		cityPicker.initialize();
		cityPicker.showAtLocation(viewPop, Gravity.TOP, 0, 0);
		cityPicker.setListener(new CityPickerWindow.AddressSelectionListener() {
			@Override
			public void onAddressSelected(String province, String city, String district) {
				mProvince = province;
				mCity = city;
				tvCourt.setText(getString(R.string.choose_please));
				mLayoutPost = null;
				mLayoutDepartment = null;
				mLayoutCourt = null;
				tvPost.setText(getString(R.string.choose_please));
				tvDepartment.setText(getString(R.string.choose_please));
				initThinkData(COURT);
				mLayoutRegion = mProvince+" - "+mCity;
				tvRegion.setText(mLayoutRegion);
			}
		});
	}

	private void updateData() {
		adapter.data = listData;
		adapter.notifyDataSetChanged();
	}

	/**
	 * One handler serves every clickable view set in setEvents, switching on the view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnBack:
				goBackup();
				break;
			case R.id.btnSearch:
				mKeyword = etKeyword.getText().toString();
				// Search is blocked only when both the keyword and the region are empty; because
				// of short-circuiting, checkRegion and its toast run only when the keyword is
				// empty, so a keyword alone is enough to search.
				if(StringUtil.isEmpty(mKeyword)&&!checkRegion()){
					break;
				}
				gotoSearchResultActivity();
				break;
			// Clearing the field fires afterTextChanged with empty text, which hides the
			// suggestions and this cancel button.
			case R.id.search_cancel_text:
				etKeyword.setText("");
				mKeyword = "";
				break;
			case R.id.layout_reg:
				showRegion();
				break;
			// Each picker requires the level above it: court needs a region, department a court
			// and post a department; a list that is null or empty, whether its request is still
			// pending or failed, shows a toast instead of the picker.
			case R.id.layout_court:
				if(checkRegion()){
					if(listCourt!=null&&listCourt.size()>0) {
						initWheelView(listCourt, COURT,mLayoutCourt);
					}else{
						ToastUtil.showToast(this,R.mipmap.icon_info,getString(R.string.toast_no_court_of_region));
					}
				}
				break;
			case R.id.layout_department:
				if(checkCourt()){
					if(listDepartment!=null&&listDepartment.size()>0) {
						initWheelView(listDepartment, COURT_DEPARTMENT,mLayoutDepartment);
					}else{
						ToastUtil.showToast(this,R.mipmap.icon_info,getString(R.string.toast_no_department_of_region));
					}
				}
				break;
			case R.id.layout_post:
				if(checkDepartMent()){
					if(listPost!=null&&listPost.size()>0){
						initWheelView(listPost, COURT_POST,mLayoutPost);
					}else{
						ToastUtil.showToast(this,R.mipmap.icon_info,getString(R.string.toast_no_dust_of_region));
					}
				}
				break;
			case R.id.btnAddCourt:
				gotoCourtFeedback();
				break;
		}
	}

	/**
	 * Region is checked through the display string, which is set only when the region picker
	 * returns.
	 */
	private boolean checkRegion(){
		if(StringUtil.isEmpty(mLayoutRegion)){
			ToastUtil.showToast(this,R.mipmap.icon_info,getString(R.string.toast_choose_region_please));
			return false;
		}
		return true;
	}

	/**
	 * Returns false and shows a toast when no court has been chosen yet.
	 */
	private boolean checkCourt(){
		boolean ok = true;
		if (StringUtil.isEmpty(mLayoutCourt)) {
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.toast_choose_court_please));
			ok = false;
		}
		return ok;
	}

	/**
	 * Returns false and shows a toast when no department has been chosen yet.
	 */
	private boolean checkDepartMent(){
		if(StringUtil.isEmpty(mLayoutDepartment)){
			ToastUtil.showToast(this,R.mipmap.icon_info,getString(R.string.toast_choose_department_please));
			return false;
		}
		return true;
	}
	/**
	 * 显示选择框
	 */
	private void initWheelView(final List<String> list,final int type,String selected){
		// Opens on the current value of that level when one exists; otherwise the popup's own
		// default selection is used.
		WheelPickerPopup wheelPopup = new WheelPickerPopup(this);
		if(!StringUtil.isEmpty(selected)){
			wheelPopup.setSelected(selected);
		}
		wheelPopup.setItems(list);
		wheelPopup.showAtLocation(viewPop,Gravity.TOP,0,0);
		wheelPopup.setListener(new StringValueCallback() {
			@Override
			public void onValue(String value) {
				// Each choice resets the levels below it and fetches the next list, so court
				// triggers the department list and department triggers the post list, while post,
				// the last level, triggers nothing.
				switch (type){
					case COURT:
						mLayoutCourt = value;
						tvCourt.setText(value);
						tvDepartment.setText(getString(R.string.choose_please));
						tvPost.setText(getString(R.string.choose_please));
						mLayoutPost=null;
						mLayoutDepartment=null;
						initThinkData(COURT_DEPARTMENT);
						break;
					case COURT_DEPARTMENT:
						tvDepartment.setText(value);
						mLayoutDepartment = value;
						mLayoutPost=null;
						tvPost.setText(getString(R.string.choose_please));
						initThinkData(COURT_POST);
						break;
					case COURT_POST:
						tvPost.setText(value);
						mLayoutPost = value;
						break;
				}
			}
		});
	}
}
