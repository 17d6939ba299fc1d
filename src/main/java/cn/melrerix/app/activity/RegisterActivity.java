/*
 * Registers an account with a mobile number, an SMS verification code and a password. The
 * send-code button checks the number and, after server success, runs a 60-second countdown on
 * itself. The OK button repeats the number checks and requires the code, the password, the
 * agreement checkbox and a network before calling the register API. On success it stores the
 * header token, user id and auth status in UserPrefs, saves the user in the local chat-user table,
 * logs into the chat server, and broadcasts requests to set the push alias and refresh the profile
 * fragment.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.AppContext;
import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.db.CourtSearchDao;
import cn.melrerix.app.model.APIModel.AccountAPIModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.CodeCountDownTimer;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 注册
 * 
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private EditText etUserName = null;
	private EditText etPassword = null;
	private EditText etVerificationCode = null;

	private TextView btnSendVerificationCode = null;
	private Button btnOK = null;
	private TextView btnAgreement = null;
	private TextView tvTitle = null;
	private CheckBox chxArgeement = null;
	
	private ImageButton btnBack = null;
	/**
	 * Filled from the inputs on each register or send-code attempt; the number is trimmed, the
	 * code is not.
	 */
	private String mUserName, mVerificationCode, mPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		setEvent();
	}
	
	private void initView() {
		etUserName = (EditText) findViewById(R.id.editUserName);
		etPassword = (EditText) findViewById(R.id.editPassword);
		etVerificationCode = (EditText) findViewById(R.id.editVerification);
		
		btnOK = (Button) findViewById(R.id.btnOK);
		btnSendVerificationCode = (TextView)findViewById(R.id.btnSendVerificationCode);
		btnAgreement = (TextView)findViewById(R.id.btnAgreement);
		btnAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //加下划线
		chxArgeement = (CheckBox)findViewById(R.id.checkBoxAgreement);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.top_bar_register));
		btnBack = (ImageButton)findViewById(R.id.btnBack);
	}
	
	private void setEvent() {
		btnOK.setOnClickListener(this);
		btnSendVerificationCode.setOnClickListener(this);
		btnAgreement.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// The slide-out animation runs after finish so the screen leaves to the right.
			this.finish();
			ActivityAnim.pushOutToRight(this);
			break;
		case R.id.btnOK:
			register();
			break;
		case R.id.btnSendVerificationCode:
			sendVerificationCode();
			break;
		case R.id.btnAgreement:
			gotoAgreementActivity();
			break;
		default:
			break;
		}
	}

	private void gotoAgreementActivity() {
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, AgreementActivity.class);
		startActivity(intent);
		// Registration closes when the agreement opens, so anything typed is lost on return.
		this.finish();
	}
	
	private void register() {
		mUserName = etUserName.getText().toString().trim();
		if (StringUtil.isEmpty(mUserName)) {
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_empty));
			return;
		}
		
		if (!StringUtil.isMobilePhone(mUserName)) {
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_format_fail));
			return;
		}
		
		mVerificationCode = etVerificationCode.getText().toString();
		if (StringUtil.isEmpty(mVerificationCode)) {
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_verification_empty));
			return;		
		}
		
		mPassword = etPassword.getText().toString().trim();
		if (StringUtil.isEmpty(mPassword)) {
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_password_empty));
			return;
		}
		
		// The agreement check comes after all field checks, so field errors are reported first.
		if (!chxArgeement.isChecked()) {
			ToastUtil.showToast(this, R.mipmap.icon_info, "请阅读并同意《用户协议》");
			return;
		}
		
		if (!DeviceInfo.isNetworkConnected(this)) {
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));
			return;
		}
		
		showLoading();
		
		ApiProvider.getUserApi().register(mUserName, mVerificationCode, mPassword, DeviceInfo.getChannel(this), new ResponseHandler<String>() {
			@Override
			public void onFailure(String content, Header[] headers, int code) {
				hideLoading();
				if (code == 8000) {
					showTimeoutInfo();
					return;
				}
				StatusModel statusModel = GsonUtil.fromJson2(content, StatusModel.class);
				// A body without a status yields "", which falls through to the unknown-failure
				// message.
				String statusCode = statusModel == null || statusModel.getStatus() == null ? "" : StringUtil.extractSegment(statusModel.getStatus().getStatusCode());
				String errMessage = "";
				// For this endpoint "01" means the number is already registered and "02" means the
				// verification code is wrong.
				if (statusCode.equals("01")) {
					errMessage = getString(R.string.info_mobile_registered);
				} else if (statusCode.equals("02")) {
					errMessage = getString(R.string.info_verification_fail);
				} else {
					errMessage = getString(R.string.unknow_fail);
				}	
				ToastUtil.showToast(RegisterActivity.this, R.mipmap.icon_info, errMessage);
			}

			@Override
            public void onSuccess(String content, Header[] headers, int code) {
            	AccountAPIModel model = GsonUtil.fromJson2(content, AccountAPIModel.class);
            	// The token is read from the response headers and kept both in the static field
            	// and in preferences.
            	UserPrefs.token = StringUtil.getCredentialHeader(headers);
            	UserPrefs.getInstance().setLoginUserToken(UserPrefs.token); //保存Token
            	UserPrefs.getInstance().setLoginUserId(model.getResult().getUserId()); //保存userId
            	UserPrefs.getInstance().setLoginAuthentication(model.getResult().getAuthStatus());
            	
            	// The new user is cached locally by id string with nickname and avatar before the
            	// chat-server login uses the same id.
            	CourtSearchDao.getInstance(AppContext.appContext).saveEaseChatUser("" + model.getResult().getUserId(), model.getResult().getNickName(), model.getResult().getAvatarUrl());
            	logonEaseChatServer("" + model.getResult().getUserId());
            	hideLoading();
            	
            	initJPAlias();
				updateUserInfo();
            	// The confirmation dialog appears only when the status message is exactly
            	// "success".
            	if (model.getStatus().getStatusMessage().equals("success")) {
            		showConfirmDiaglog();
            	}
            	hideLoading();
            }	
		});
	}
	
	@Override
	public void gotoAuthentication() {
		super.gotoAuthentication();
	}
	
	private void switchTab() {
		// 切换TAB，切到用户中心
		Intent intent = new Intent("SWITCH_TAB");
		intent.putExtra("code", 4);
		sendBroadcast(intent);
	}

	/**
	 * Broadcasts "INIT_JPUSH_ALIAS"; whichever receiver registered for it does the alias work.
	 */
	private void initJPAlias() {
		this.sendBroadcast(new Intent("INIT_JPUSH_ALIAS"));
	}
	
	private void updateUserInfo() {
		this.sendBroadcast(new Intent("REFRESH_ME_FRAGMENG"));
	}
	
	private void sendVerificationCode() {
		// 1. 判断是否手机号，2，倒计时
		mUserName = etUserName.getText().toString().trim();
		if (StringUtil.isEmpty(mUserName)) {
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_empty));
			return;
		}
		
		if (!StringUtil.isMobilePhone(mUserName)) {
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_format_fail));
			return;
		}
		
		// The first argument 1 is passed through unchanged to the verification-code API.
		ApiProvider.getUserApi().sendVerificationCode(1, mUserName, new ResponseHandler<String>() {
			@Override
			public void onFailure(String content, Header[] headers, int code) {
				if (code == 8000) {
					showTimeoutInfo();
					return;
				}
				
				LogUtil.i(content);
				String errMessage = "";
				StatusModel statusModel = GsonUtil.fromJson2(content, StatusModel.class);
				String statusCode = statusModel == null || statusModel.getStatus() == null ? "" : StringUtil.extractSegment(statusModel.getStatus().getStatusCode());

				// Here "02" means sending failed, not a wrong code as in register.
				if (statusCode.equals("01")) {
					errMessage = getString(R.string.info_mobile_registered);
				} else if (statusCode.equals("02")) {
					errMessage = getString(R.string.info_send_verification_fail);
				} else {
					errMessage = getString(R.string.unknow_fail);
				}	
				ToastUtil.showToast(RegisterActivity.this, R.mipmap.icon_info, errMessage);
			}

			@Override
            public void onSuccess(String content, Header[] headers, int code) {
				LogUtil.i(content);
            	// The 60000 ms countdown with 1000 ms ticks starts only after server success, so a
            	// failed request leaves the button usable.
            	CodeCountDownTimer timer = CodeCountDownTimer.create(btnSendVerificationCode, 60000L, 1000L);
            	timer.start();
			}	
		});

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching anywhere hides the keyboard for the focused view before normal touch handling.
		hideSoftInputMethod(this.getCurrentFocus());
		return super.onTouchEvent(event);
	}	
}
