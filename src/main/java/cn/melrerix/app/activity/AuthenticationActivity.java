/*
 * Collects a lawyer's name, card number, industry, firm, region and a licence photo, then submits
 * them in two network steps. The photo path arrives through updateImage, which overrides a
 * base-class hook. The industry comes back from IndustryActivity through onActivityResult, and the
 * region comes from an AddressPickerWindow callback. On submit, lawyerAuthencation checks the
 * fields in order and uploads the compressed photo. Only the upload's success callback calls
 * saveAuthentication with the returned URL. A successful save shows a dialog that broadcasts a tab
 * switch and closes the page.
 */
package cn.melrerix.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseAuthencation;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.ImageUtils;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.AddressPickerWindow;
import cn.melrerix.app.widget.AlertDialogBuilder;

import com.bumptech.glide.Glide;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证页面
 */

public class AuthenticationActivity extends BaseAuthencation implements View.OnClickListener {

	private EditText etUserName = null;
	private EditText etAttorneyCardId = null;
	private Button etIndustry = null;
	private EditText etLawyerFirm = null;
	private Button etLawyerRegion = null;
	private Button btnUploadAuthentication = null;
	private Button btnAddAuthentication = null;
	private ImageView ivAuthentication = null;

	private String mUserName;
	private String mIndustry;
	private String mAttorneyCardId;
	private String mLawyerFim;
	/**
	 * Filled from the region button's label at submit time; only the validation reads it, since
	 * the request sends the separate province, city and area fields.
	 */
	private String mLaywerRegion = null;
	/**
	 * Set only from IndustryActivity's result; this ID, not the displayed name in mIndustry, is
	 * what saveAuthentication sends.
	 */
	private String mIndustryId = null;

	private ImageView btnBack = null;
	private TextView tvTitle = null;

	/**
	 * Written by the region picker's callback; they are also handed back to the picker as its
	 * preselection when it is opened again.
	 */
	private String mArea = null;
	private String mProvince = null;
	private String mCity = null;

	private String mImageAttorneyUrl = null; // 认证图片上传后返回的URL

	/**
	 * Set only by updateImage. While it is empty, tapping the photo opens the explanation dialog
	 * and submit is refused.
	 */
	private String mLocalUrl = null; // 上传图片的本地地址

	/**
	 * 事件监听
	 */
	private void addEvent() {
		etIndustry.setOnClickListener(this);
		etLawyerRegion.setOnClickListener(this);
		btnAddAuthentication.setOnClickListener(this);
		btnUploadAuthentication.setOnClickListener(this);
		ivAuthentication.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through its continue button, which opens
	 * the photo chooser with argument 1.
	 */
	private void createAlertDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		// The content view is set after show(), so the alert's own layout, installed when the
		// dialog is first shown, does not replace it and btn_continue can be found.
		dialog.getWindow().setContentView(R.layout.dialog_alert_authentication);
		dialog.setContentView(R.layout.dialog_alert_authentication);
		// 为继续按钮添加事件，打开选择照片的对话框
		View btnContinue = dialog.findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showAddChoosePhotoDialog(1);
				dialog.dismiss();
			}
		});
	}

	/**
	 *
	 * 进入行业选择页面
	 */

	private void gotoIndustryActivity() {
		// Request code 0 here must match case 0 in onActivityResult. The current selection is
		// passed along so the list can start from it.
		Intent intent = new Intent(this, IndustryActivity.class);
		
		if (mIndustry != null) {
			intent.putExtra("selectedIndustry",
					mIndustry); // 传递已选择的行业
		}

		startActivityForResult(intent, 0);
	}

	/**
	 * 发送广播，切换到用户模块
	 */

	private void gotoMyUserInfo() {
		// Any receiver registered for the SWITCH_TAB action gets code 4 in the extra.
		Intent intent = new Intent("SWITCH_TAB");
		intent.putExtra("code", 4);
		// 发送广播信息
		sendBroadcast(intent);
	}

	/**
	 * View组件初始化
	 */
	private void initView() {
		etUserName = (EditText) findViewById(R.id.editUserName);
		etAttorneyCardId = (EditText) findViewById(R.id.editAttorneyCardId);
		etIndustry = (Button) findViewById(R.id.editIndustry);
		etLawyerFirm = (EditText) findViewById(R.id.editLawyerFirm);
		etLawyerRegion = (Button) findViewById(R.id.editLawyerRegion);
		btnAddAuthentication = (Button) findViewById(R.id.btnAddAuthentication);
		btnUploadAuthentication = (Button) findViewById(R.id.btnUploadAuthentication);
		ivAuthentication = (ImageView) findViewById(R.id.ivAuthentication);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.top_bar_lawyer_authentication));

	}

	/**
	 * 提交律师认证信息
	 */

	private void lawyerAuthencation() {

		// Checks run in a fixed order: photo, name, industry, card number, firm, region. The first
		// failure shows its toast and stops, so the user sees one message at a time.
		if (StringUtil.isEmpty(mLocalUrl)) { // 若上传图片为空，则提示
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.dialog_upload_image));
		} else {
			/**
			 * 获取组件文本框中用户输入的信息
			 */
			mUserName = etUserName.getText().toString();
			if (StringUtil.isEmpty(mUserName)) {
				ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.dialog_lawyer_user_name));
				return;
			}

			// The industry is read back from the button label that onActivityResult sets, not from
			// mIndustry.
			mIndustry = etIndustry.getText().toString();
			if (StringUtil.isEmpty(mIndustry)) {
				ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.dialog_industry_empty));
				return;
			}

			mAttorneyCardId = etAttorneyCardId.getText().toString();

			// A card number passes only if it is all digits and exactly 17 characters long. For
			// example, "12345678901234567" passes, while a 16-digit value or one containing a
			// letter gets the same toast as an empty field.
			if (StringUtil.isEmpty(mAttorneyCardId)) {
				ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.dialog_card_empty));
				return;
			} else if (!StringUtil.isDigits(mAttorneyCardId)
					|| (mAttorneyCardId != null && mAttorneyCardId.length() != 17)) {
				ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.dialog_card_empty));
				return;
			}

			mLawyerFim = etLawyerFirm.getText().toString();
			if (StringUtil.isEmpty(mLawyerFim)) {
				ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.dialog_fim_empty));
				return;
			}

			// This is the "province - city - area" label that showRegion writes.
			mLaywerRegion = etLawyerRegion.getText().toString();
			if (StringUtil.isEmpty(mLaywerRegion)) {
				ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.dialog_region_empty));
				return;
			}
			/**
			 *
			 * 首先将图片上传，在此成功后再提交用户认证相关的信息
			 */
			// 首先检查网络和登录状态
			if (checkNetAndLogin()) {
				showLoading();
				if (mLocalUrl != null) {
					uploadImage(mLocalUrl);
				} else if (mImageAttorneyUrl != null) {
					// Only without a local photo is an earlier upload's URL saved directly, so a
					// resubmit after an upload saves once, from the upload's callback.
					saveAuthentication(mImageAttorneyUrl);
				}
			}

		}
	}

	/**
	 * 与服务器交互，将用户输入的信息以及律师执照的URL提交到服务器，进行数据存储
	 *
	 * @param url
	 */

	private void saveAuthentication(String url) {
		// Sends the validated fields, the picker's province, city and area, and the industry ID
		// together with the uploaded image URL. On success, loading is hidden and the confirmation
		// dialog is shown.
		ApiProvider.getCommonApi().saveAuthentication(mUserName, mProvince,
				mCity, mArea, mAttorneyCardId, mLawyerFim, mIndustryId, url,
				new ResponseHandler<String>() {


					@Override
					public void onSuccess(String response, Header[] headers, int statusCode) {
						LogUtil.d("/////////////////////authencation>>" + response);

						hideLoading();
						showAlertDialog();

					}

					@Override
					public void onFailure(String error, Header[] headers, int statusCode) {
						LogUtil.d("/////////////////////authencation>>" + error);
						hideLoading();
						// Status 8000 is treated as a timeout and is checked before the error body
						// is parsed.
						if (statusCode == 8000) {
							showTimeoutInfo();
						} else {
							StatusModel mStatusModel = GsonUtil.fromJson2(error, StatusModel.class);
							// The server status code is compared as a two-digit string such as
							// "01"; a body without a status gets the unknown failure.
							String errorCode = mStatusModel == null || mStatusModel.getStatus() == null ? ""
									: StringUtil.extractSegment(mStatusModel.getStatus()
									.getStatusCode()); // 返回的错误码
							String errorMessage = "";
							// Codes 01 to 04 map to specific messages and 08 shows the need-login
							// toast; any other code, including the empty one, gets the
							// unknown-failure message.
							if (errorCode.equals("01")) {
								errorMessage = getString(R.string.info_card_id_fail);
							} else if (errorCode.equals("02")) {
								errorMessage = getString(R.string.info_industry_fail);
							} else if (errorCode.equals("03")) {
								errorMessage = getString(R.string.info_authentication_fail);
							} else if (errorCode.equals("04")) {
								errorMessage = getString(R.string.info_card_id_exist);
							} else if (errorCode.equals("08")) { // 用户需登录
								ToastUtil.showToast(AuthenticationActivity.this,R.mipmap.icon_toast_error,getString(R.string.toast_need_login));
							} else {
								errorMessage = getString(R.string.unknow_fail);
							}
							ToastUtil.showToast(AuthenticationActivity.this,R.mipmap.icon_toast_error, errorMessage);
						}

					}
				});
	}

	/**
	 * AlertDialog
	 */
	private void showAlertDialog() {


		// Confirming broadcasts the switch to the user tab and then finishes this page.
		AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
		alertDialogBuilder
				.create()
				.setTitle("智法通提示你")
				.setMessage("提交成功，我们会第一时间审核你提交的资料")
				.setPositiveButton("朕知道了", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoMyUserInfo();
								finish();
							}
						})
				.show();
	}

	/**
	 * 选择区域
	 */
	private void showRegion() {
		// The picker is seeded with the current selection and shown anchored at the top of the
		// viewPop view.
		AddressPickerWindow addressPickerWindow = new AddressPickerWindow(this);
		addressPickerWindow.setSelectedAddress(mProvince, mCity, mArea);
		addressPickerWindow.initialize();
		addressPickerWindow.showAtLocation((View) findViewById(R.id.viewPop), Gravity.TOP, 0, 0);

		addressPickerWindow.setListener(new AddressPickerWindow.AddressSelectionListener() {

			@Override
			public void onAddressSelected(String province, String city,
										  String area) {

				mArea = area;
				mProvince = province;
				mCity = city;

				// For example, picking A, B, C sets the label to "A - B - C".
				etLawyerRegion.setText(mProvince + " - " + mCity + " - " + mArea);
			}

		});
	}

	/**
	 * 上传律师执照照片
	 *
	 * @param path
	 *            本地图片地址
	 *
	 */

	private void uploadImage(String path) {
		// 压缩图片
		String localUrl = ImageUtils.compressImage(path, 80);
		if (StringUtil.isEmpty(localUrl)) {
			localUrl = path;
		}
		// The upload is sent with type 1 and as JPEG.
		ApiProvider.getUploadApi().uploadImage(1,localUrl,
				"image/jpeg", new ResponseHandler<String>() {
					@Override
					public void onSuccess(String response, Header[] headers, int statusCode) {
						try {

							JSONObject obj = new JSONObject(response);
							// Only a response carrying a Result object proceeds. Its url is kept
							// in mImageAttorneyUrl and passed straight to saveAuthentication, so
							// the save always follows a successful upload.
							if (obj.has("Result")) {
								JSONObject objResult = obj
										.getJSONObject("Result");
								mImageAttorneyUrl = objResult.getString("url");
								saveAuthentication(mImageAttorneyUrl);
							}
						} catch (JSONException e) {
							// A malformed response is only printed here.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, Header[] headers, int statusCode) {
						hideLoading();
						// Status 8000 is again handled as a timeout. Otherwise code 01 maps to the
						// image-stream message.
						if (statusCode == 8000) {
							showTimeoutInfo();
						} else {
							StatusModel mStatusModel = GsonUtil.fromJson2(error, StatusModel.class);
							String errorCode = mStatusModel == null || mStatusModel.getStatus() == null ? ""
									: StringUtil.extractSegment(mStatusModel.getStatus().getStatusCode());
							String errorMessage = "";
							if (errorCode.equals("01")) {
								errorMessage = getString(R.string.image_stream_error);
							} else if (errorCode.equals("08")) {
								ToastUtil.showToast(AuthenticationActivity.this,R.mipmap.icon_toast_error,getString(R.string.toast_need_login));
							}
							ToastUtil.showToast(AuthenticationActivity.this, R.mipmap.icon_info, errorMessage);
						}
					}
				});
	}

	/**
	 * 接收行业选择页面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results returned with RESULT_OK are read. Request code 0 comes from
		// gotoIndustryActivity.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0: // 在选择服务商所在行业后，返回一个数据
				{
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						mIndustry = bundle.getString("selectedIndustry");
						// The ID is read under this exact key, so it must match the key the
						// industry page puts in its result.
						mIndustryId = bundle.getString("selectedIndtustryId");

						etIndustry.setText(mIndustry);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The photo preview opens the explanation dialog only before a photo is chosen. After
		// that, the upload button goes straight to the chooser to replace the photo.
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				setResult(RESULT_OK);
				break;
			case R.id.ivAuthentication:
				if (StringUtil.isEmpty(mLocalUrl)) {
					createAlertDialog();
				}
				break;
			case R.id.btnUploadAuthentication:
				if (StringUtil.isEmpty(mLocalUrl)) {
					createAlertDialog();
				} else {
					showAddChoosePhotoDialog(1);
				}

				break;
			case R.id.editIndustry: // 选择所在业务
				gotoIndustryActivity();
				break;
			case R.id.editLawyerRegion: // 选择地区
				showRegion();
				break;

			case R.id.btnAddAuthentication: // 提交律师认证数据
				lawyerAuthencation();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);

		initView();
		addEvent();
	}

	/**
	 * Activity.onTouchEvent runs for touches no view consumed, so tapping empty space hides the
	 * keyboard of the focused field.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View v = getCurrentFocus();
		hideSoftInputMethod(v);
		return super.onTouchEvent(event);
	}

	/**
	 * 设置图片
	 */
	@Override
	protected void updateImage(String path) {
		// The path is recorded first, so submit sees the photo even when the image load below is
		// skipped.
		mLocalUrl = path;
		// 1.获取图片所在文件位置
		// 2.将文件显示在认证图片上
		if (me.iwf.photopicker.utils.AndroidLifecycleUtils.canLoadImage(this)) {
			// 获取文件的 URI 地址
			Uri mUri = Uri.fromFile(new File(path));

			// The file is loaded by URI and decoded at 400 by 300 into the preview, and the button
			// is then relabelled for choosing again.
			Glide.with(this)
					.load(mUri)
					.override(400, 300)
					.into(ivAuthentication);

			btnUploadAuthentication.setText(getString(R.string.image_reset_choose));

		}
	}
}
