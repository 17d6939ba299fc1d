/*
 * Shows one lawyer's profile in a pull-to-zoom scroll view and lets the user call, message or
 * favorite that lawyer. onCreate builds the header, zoom and content views and reads the
 * "lawyerID" extra, then requests the detail. On success the parsed model is bound to the views on
 * the UI thread; that binding also loads the blurred background image and asks the server whether
 * the lawyer is already a favorite. isFavorite, set by that check and by the add and remove
 * responses, decides which favorite request a tap sends, and isRunning keeps one such request in
 * flight at a time.
 */
package cn.melrerix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.base.BasePhoneActivity;
import cn.melrerix.app.adapter.TagAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.APIModel.LawyerDetailAPIModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.AppImageLoader;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.SystemUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.ActionSheetDialog;
import cn.melrerix.app.widget.CustomGrid;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerDetailActivity extends BasePhoneActivity implements View.OnClickListener {

	private CustomGrid gvIndustry = null;
	
	private ImageButton btnBack;
	private ImageButton btnPhone;
	private ImageButton btnMessage;
	private ImageButton btnFavorite;
	
	private TextView tvLawyerName, tvScore, tvTransaction, tvCity, tvFim, tvWorkYear, tvCardNumber, tvSpeed, tvWorkQuality, tvService;
	private ImageView ivHeaderView, ivBackgroundView;
	
	/**
	 * Parsed detail response; stays null until the request succeeds, or when parsing fails, in
	 * which case initLawyerDetail binds nothing.
	 */
	private LawyerDetailAPIModel mLawyerDetailModel = null;
	
	/**
	 * Filled from the detail response; before that, string concatenation puts "null" in the phone
	 * dialog title, and callPhone does nothing while the number is empty.
	 */
	private String mPhoneNumber;
	/**
	 * Read from the "lawyerID" extra; stays 0 when the activity starts without extras, and is sent
	 * as is in every request.
	 */
	private int mLawyerId;
	
	private PullToZoomScrollViewEx scrollView = null;
	
	/**
	 * Mirrors the server's favorite state; it starts false, so a tap before the check returns
	 * sends an add.
	 */
	private boolean isFavorite = false;
	/**
	 * Set before an add or remove is sent and cleared in both callbacks, so repeat taps while a
	 * request is pending are ignored.
	 */
	private boolean isRunning = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyer_detail_layout);
		initView();
		initData();
		setEvents();
	}

	private void initView() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		loadViewForPullToZoomScrollView(scrollView);
		
		// These lookups go through getPullRootView and only work after
		// loadViewForPullToZoomScrollView has attached the inflated layouts.
		ivBackgroundView = (ImageView) scrollView.getPullRootView().findViewById(R.id.ivBackground);
		gvIndustry = (CustomGrid) scrollView.getPullRootView().findViewById(R.id.gvIndustry);
		ivHeaderView = (ImageView) scrollView.getPullRootView().findViewById(R.id.tvFaceImage);
		
		tvLawyerName = (TextView) scrollView.getPullRootView().findViewById(R.id.tvLawyerName);
		tvScore = (TextView) scrollView.getPullRootView().findViewById(R.id.tvScore);
		tvTransaction = (TextView) scrollView.getPullRootView().findViewById(R.id.tvTransaction);
		tvCity = (TextView) scrollView.getPullRootView().findViewById(R.id.tvCity);
		tvFim = (TextView) scrollView.getPullRootView().findViewById(R.id.tvFim);
		tvWorkYear = (TextView) scrollView.getPullRootView().findViewById(R.id.tvWorkYear);
		tvCardNumber = (TextView) scrollView.getPullRootView().findViewById(R.id.tvCardNumber);
		
		tvSpeed = (TextView) scrollView.getPullRootView().findViewById(R.id.tvSpeed);
		tvWorkQuality = (TextView) scrollView.getPullRootView().findViewById(R.id.tvWorkQuality);
		tvService = (TextView) scrollView.getPullRootView().findViewById(R.id.tvService);
		
		btnBack = (ImageButton) scrollView.getPullRootView().findViewById(R.id.btnBack);
		// The phone, message and favorite buttons sit in the activity layout itself, not inside
		// the pull root view.
		btnPhone = (ImageButton) findViewById(R.id.btnPhone);
		btnMessage = (ImageButton) findViewById(R.id.btnMessage);
		btnFavorite = (ImageButton) findViewById(R.id.btnFavorite);
		
		
		// The header size is fixed once, from the screen width at creation.
		setPullToZoomViewLayoutParams(scrollView);
	}
	
	private void initData() {
		Bundle extras = getIntent().getExtras();
		// With no extras the id stays 0 and the detail request is still sent.
		if (extras != null) {
			mLawyerId = extras.getInt("lawyerID");			
		}
		
		loadLawyerDetail();
	}
	
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	private void loadViewForPullToZoomScrollView(PullToZoomScrollViewEx scrollView) {
		// Inflated with no parent because the scroll view attaches each one through the setters
		// below.
		View headerView = LayoutInflater.from(this).inflate(R.layout.activity_lawyer_header_view, null, false);
		View zoomView = LayoutInflater.from(this).inflate(R.layout.activity_laywer_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_lawyer_content_view, null, false);
		scrollView.setHeaderView(headerView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		scrollView.setParallax(false);
	}
	

	private void setPullToZoomViewLayoutParams(PullToZoomScrollViewEx scrollView) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenWidth = displayMetrics.widthPixels;
		// Example: a width of 1080 gives 270 per quarter, so the header is 1080 by 810 pixels.
		float mHeaderHeight = mScreenWidth / 4.0F;  // PS : The header is three quarters of the screen width
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (3.0F * mHeaderHeight));
		scrollView.setHeaderLayoutParams(headerParams);
	}
	
	private void loadLawyerDetail() {
		ApiProvider.getCommonApi().getLawyerDetail(mLawyerId, new ResponseHandler<String>(){
			
			@Override
			public void onFailure(String content, Header[] headers, int statusCode) {
				// 8000 is treated as a timeout and, unlike the other failures, leaves the activity
				// open.
				if (statusCode == 8000) 
				{
					showTimeoutInfo();
				} 
				else 
				{
					StatusModel commonModel = GsonUtil.fromJson2(content, StatusModel.class);
					// A body that does not parse, or has no status, gives an empty code, which
					// falls through to the generic failure toast.
					String result = commonModel == null || commonModel.getStatus() == null ? null : commonModel.getStatus().getStatusCode();
					String strCode = result == null ? "" : StringUtil.extractSegment(result);
					
					if(strCode.equals("08"))  // PS : Need Login
					{
						gotoLogin();
					}
					else
					{
						ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_info, getString(R.string.get_lawyer_list_fail));
					}
					
					// Every non-timeout failure closes this screen, including right after starting
					// login.
					finish();
				}
			}


			@Override
			public void onSuccess(String content, Header[] headers, int statusCode) {
				// Parsing runs on the callback thread; only the view binding is posted to the UI
				// thread.
				mLawyerDetailModel = GsonUtil.fromJson2(content, LawyerDetailAPIModel.class);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						initLawyerDetail();
					}
				});
			}
			
			
		});
	}
	
	private void checkFavoriteLawyer()
	{
		// Skipped for an id of 0 or below, which leaves the button in its default state.
		if(mLawyerId > 0)
		{
			ApiProvider.getCaseApi().checkFavoriteLawyer(mLawyerId, new ResponseHandler<String>(){
				@Override
				public void onFailure(String content, Header[] headers, int statusCode) {
					// A failed check keeps the not-favorite state, so the next tap sends an add.
					isFavorite = false;
				}

				@Override
				public void onSuccess(String content, Header[] headers, int statusCode) {
					// Reset first, so a body that lacks "IsFavorite" or fails to parse counts as
					// not favorite. This method only ever switches the icon to the pressed state.
					isFavorite = false;
					
					try {
						JSONObject result = new JSONObject(content);
						// getJSONObject throws when "Result" is missing; that lands in the catch
						// with isFavorite still false.
						JSONObject resultObject = result.getJSONObject("Result");
					
						if(resultObject.has("IsFavorite"))
						{
							isFavorite = resultObject.getBoolean("IsFavorite");
							
							if(isFavorite)
							{
								btnFavorite.setImageResource(R.mipmap.icon_favorite_pressed);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			});
		}
	}

	private void initLawyerDetail() 
	{
		// Null when the response could not be parsed; then nothing is shown and the favorite check
		// is never made.
		if(mLawyerDetailModel != null)
		{
			LawyerDetailAPIModel.ResultModel result = mLawyerDetailModel.getResult();
			LawyerDetailAPIModel.ResultModel.LawyerModel lawyerModel = result.getLawyer();
			tvLawyerName.setText(lawyerModel.getName());
			
			double score = lawyerModel.getAvgGraded();
			// Truncates rather than rounds: 4.56 becomes 45.6, floors to 45 and shows 4.5. The
			// three sub-scores below are handled the same way.
			score = Math.floor(score * 10) / 10;  // PS : Retain one decimal
			tvScore.setText(String.valueOf(score));
			tvTransaction.setText(String.valueOf(lawyerModel.getTotalTrading()));
			tvCity.setText(lawyerModel.getCity());
			tvFim.setText(lawyerModel.getLawFirm());
			// Concatenating with "" turns the value into a String before it reaches setText.
			tvWorkYear.setText(lawyerModel.getWorkYear() + "");
			tvCardNumber.setText(lawyerModel.getAttorneyCardID());
			
			score = lawyerModel.getSpeed();
			score = Math.floor(score * 10) / 10;  // PS : Retain one decimal
			tvSpeed.setText(String.valueOf(score));
			
			score = lawyerModel.getQuality();
			score = Math.floor(score * 10) / 10;  // PS : Retain one decimal
			tvWorkQuality.setText(String.valueOf(score));
			
			score = lawyerModel.getManner();
			score = Math.floor(score * 10) / 10;  // PS : Retain one decimal
			tvService.setText(String.valueOf(score));
			
			mPhoneNumber = lawyerModel.getPhoneNumber();
			
			List<String> industryList = lawyerModel.getIndustryArr();
			initIndustry(industryList);
			
			// The face URL is used twice: blurred as the background, and unblurred in the header
			// image view.
			loadFaceImage(lawyerModel.getFaceImage());
			AppImageLoader.sharedInstance().displayImage(lawyerModel.getFaceImage(), ivHeaderView, AppImageLoader.sharedInstance().getPlainOptions());
			
			// Runs only after a successful bind, so the favorite state is fetched once per loaded
			// detail.
			checkFavoriteLawyer();
		}
	}
	
	private void loadFaceImage(String url) 
	{
	 	// loadImage has no target view, so the listener alone decides where the bitmap goes.
	 	AppImageLoader.sharedInstance().loadImage(url , AppImageLoader.sharedInstance().getDisplayOptions(R.mipmap.default_face) , new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String s, View v, Bitmap imageBitmap) {
				// The background is replaced only when the image loads. On failure or cancel it
				// keeps its layout default; an empty address completes with no bitmap.
				if (imageBitmap != null) ivBackgroundView.setImageBitmap(AppImageLoader.sharedInstance().blurBitmap(imageBitmap));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	private void initIndustry(List<String> list)
	{
		// The list is assigned straight to the adapter's field, so a null industry list reaches
		// the adapter as null.
		TagAdapter adapter = new TagAdapter(this);
		adapter.tags = list;
		gvIndustry.setAdapter(adapter);
	}
	
	private void setEvents() {
		btnBack.setOnClickListener(this);
		btnPhone.setOnClickListener(this);
		btnMessage.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; clicks from any other view do nothing.
		switch(v.getId()) {
		case R.id.btnBack:
			goBackup();
			break;
			
		case R.id.btnPhone:
			showConfirmDiaglog();
			break;
			
		case R.id.btnFavorite:	
			// The current flag picks the request; while one is pending, isRunning makes either
			// call a no-op.
			if(isFavorite)
			{
				removeFavoriteLawyer();
			}
			else
			{
				saveFavoriteLawyer();
			}
			
			break;
			
		case R.id.btnMessage:
			gotoChat();
			break;
		}
	}
	

	@Override
	public void showConfirmDiaglog() {
		
		// The title shows the number from the detail response, and the sheet is built so that back
		// and outside touches do not dismiss it.
		new ActionSheetDialog(this).builder().setTitle(getString(R.string.dialog_phone_title) + 
				"\n" + mPhoneNumber).setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("立即拨打",
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int position)
							{
								// With an empty number the item does nothing.
								if (!StringUtil.isEmpty(mPhoneNumber)) 
								{
									// When the permission check fails, the user gets the settings
									// prompt instead of a call.
									if (!checkPhonePermisions()) // PS : 检查系统权限，若没开启权限则提示用户手动打开权限设置
									{
										// 显示系统权限设置对话框
										showSetPhonePermision();
									}
									else
									{
										callPhone();
									}
								}
								
							}
						}).show();
	}

	@Override
	public void callPhone() {
		// callPhone is public and overrides the base class, so it checks the number and the
		// permission again itself.
		if (!StringUtil.isEmpty(mPhoneNumber)) 
		{
			if (SystemUtil.hasCallPhonePermission(this))
			{
				// ACTION_CALL dials at once without showing the dialer, which is why the call
				// permission is checked first.
				Intent callPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNumber));
				startActivity(callPhone);
			} 
			else 
			{
				ToastUtil.showToast(this, R.mipmap.icon_info, "电话功能已经被限制");
			}
		}
	}
	
	private void saveFavoriteLawyer()
	{
		// Does nothing while another add or remove is in flight.
		if(mLawyerId >= 0 && !isRunning)
		{
			isRunning = true;
			ApiProvider.getCaseApi().addFavoriteLawyer(mLawyerId, new ResponseHandler<String>() {
				
				@Override
				public void onSuccess(String content, Header[] headers, int statusCode) {
					isRunning = false;
					// Icon and flag change only on success, so a failed add leaves the button as
					// it was.
					btnFavorite.setImageResource(R.mipmap.icon_favorite_pressed);
					isFavorite = true;
					ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_success, getString(R.string.toast_favorite_success));
				}
				
				@Override
				public void onFailure(String content, Header[] headers, int statusCode) {
					// Cleared first, so a timeout also lets the next add or remove through.
					isRunning = false;
					
					if(statusCode == 8000)
					{
						showTimeoutInfo();
						return;
					}
					
					// Status decoding: "08" shows the need-login toast, "01" the not-found-lawyer
					// toast, "02" the add-error toast, and anything else, including an unparsable
					// body, the generic one. Unlike the detail load, a login error only shows a
					// toast and keeps the screen open.
					StatusModel commonModel = GsonUtil.fromJson2(content, StatusModel.class);
					String result = commonModel == null || commonModel.getStatus() == null ? null : commonModel.getStatus().getStatusCode();
					String strCode = result == null ? "" : StringUtil.extractSegment(result);
					
					if(strCode.equals("08"))  // PS : Need Login
					{
						ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_toast_error, getString(R.string.toast_need_login));
					}
					else if(strCode.equals("01"))
					{
						ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_toast_error, getString(R.string.toast_not_found_lawyer_id));
					}
					else if(strCode.equals("02"))
					{
						ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_toast_error, getString(R.string.toast_add_lawyer_sql_error));
					}
					else
					{
						ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_toast_error, getString(R.string.unknow_fail));
					}
				}
			});
			
		}
	}
	
	private void removeFavoriteLawyer()
	{
		if(mLawyerId >= 0 && !isRunning)
		{
			isRunning = true;
			ApiProvider.getCaseApi().removeFavoriteLawyer(mLawyerId, new ResponseHandler<String>() {
				
				@Override
				public void onSuccess(String content, Header[] headers, int statusCode) {
					// Logs the raw response before updating state.
					LogUtil.i(content);
					isRunning = false;
					// Back to the unpressed icon and a false flag, so the next tap sends an add.
					btnFavorite.setImageResource(R.mipmap.icon_favorite);
					isFavorite = false;
					ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_success, getString(R.string.toast_delete_favorite_success));
				}
				
				@Override
				public void onFailure(String content, Header[] headers, int statusCode) {
					// Cleared before the timeout return, as on the add path.
					isRunning = false;
					
					if(statusCode == 8000)
					{
						showTimeoutInfo();
						return;
					}
					
					StatusModel commonModel = GsonUtil.fromJson2(content, StatusModel.class);
					String result = commonModel == null || commonModel.getStatus() == null ? null : commonModel.getStatus().getStatusCode();
					String strCode = result == null ? "" : StringUtil.extractSegment(result);
					
					if(strCode.equals("08"))  // PS : Need Login
					{
						ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_toast_error, getString(R.string.toast_need_login));
					}
					else if(strCode.equals("01"))
					{
						ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_toast_error, getString(R.string.toast_not_found_lawyer_id));
					}
					else if(strCode.equals("02"))
					{
						ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_toast_error, getString(R.string.toast_delete_lawyer_sql_error));
					}
					else
					{
						ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_toast_error, getString(R.string.unknow_fail));
					}
				}
			});
		}
	}
	
	private void gotoChat()
	{
		// Compares the viewed lawyer id with the logged-in user id; when they match, the chat is
		// refused.
		if(mLawyerId == UserPrefs.getInstance().getLoginUserId())
		{
			ToastUtil.showToast(LawyerDetailActivity.this, R.mipmap.icon_toast_error, "不能跟自己聊天");
		}
		else
		{
			Intent intent = new Intent(this, ChatActivity.class);
			// The lawyer id is passed to the chat screen under the "userId" extra.
			intent.putExtra("userId", mLawyerId);
			startActivity(intent);
		}
	}
}
