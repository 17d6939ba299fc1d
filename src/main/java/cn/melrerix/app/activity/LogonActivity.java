/*
 * Phone-number and password login screen that also starts WeChat authorization, registration and
 * password recovery. Opening it clears both the static and the stored token, so the user counts as
 * logged out until a login succeeds. A valid form sends the logon request with a device hash. On
 * success the header token, user id and authentication status are saved, the chat user is stored
 * locally, chat login starts and two broadcasts go out. The screen then finishes with RESULT_OK,
 * or shows the base class confirm dialog for a negative authentication status.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.DeviceHash;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

public class LogonActivity extends BaseActivity implements View.OnClickListener {

	private EditText etUserName = null;
	private EditText etPassword = null;
	private String mUserName;
	private String mPassword;
	
	private TextView btnForgetPassword = null;
	private TextView btnWechat = null;
	private Button btnRegister = null;
	private Button btnLogin = null;
	private ImageButton btnBack = null;
	/**
	 * Static, so the API object created by the last WeChat tap outlives this activity instance.
	 */
	private static IWXAPI WXapi;
	private String WX_APP_ID = "创建应用后得到的APP_ID"; // 微信 APP_ID 占位，未使用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logon);
		// Registered in CommonUtil's activity list and removed again in onDestroy.
		CommonUtil.addActivity(this);
		initView();
		initEvent();
		UserPrefs.token  = "";
		UserPrefs.getInstance().setLoginUserToken("");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		etUserName = (EditText)findViewById(R.id.editUserName);
		etPassword = (EditText)findViewById(R.id.editPassword);
		btnForgetPassword = (TextView) findViewById(R.id.btn_forget_password);
		btnWechat = (TextView) findViewById(R.id.btnWeChat);
		btnLogin = (Button)findViewById(R.id.btnLogon);
		btnRegister = (Button)findViewById(R.id.btnRegister);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
	}
	
	private void initEvent() {
		btnForgetPassword.setOnClickListener(this);
		btnWechat.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
		{
			finish();
			setResult(RESULT_CANCELED);
			ActivityAnim.slideOutToBottom(this);
		}
			break;
			
		case R.id.btn_forget_password:
		{
			Intent forgetPwdIntent = new Intent(LogonActivity.this, ForgotPasswordActivity.class);
			startActivity(forgetPwdIntent);
		}
			break;
			
		case R.id.btnWeChat:
		{
			getWXUserInfo();
		}
			break;
			
		// Logon Button
		case R.id.btnLogon:
			// Checks run in order: empty number, phone format, empty password, network. Each
			// failure shows one toast and stops before any request; the password is trimmed as
			// well.
			mUserName = etUserName.getText().toString().trim();
			if (StringUtil.isEmpty(mUserName)) {
				ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_empty));
			} 
			else 
			{
				if (!StringUtil.isMobilePhone(mUserName)) {
					ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_format_fail));
					return;
				}
				
				mPassword = etPassword.getText().toString().trim();
				if (StringUtil.isEmpty(mPassword)) {
					ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_password_empty));
					return;
				}
				
				if (!DeviceInfo.isNetworkConnected(this)) {
					ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));
					return;
				}
				
				// Loading is shown here and hidden in the logon callbacks.
				showLoading();
				logon(mUserName, mPassword);
			}
			
			break;
		case R.id.btnRegister:
			Intent intent = new Intent(LogonActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getWXUserInfo() {

		WXapi = WXAPIFactory.createWXAPI(AppContext.appContext,
				"YOUR_WECHAT_APP_ID", true);
		WXapi.registerApp("YOUR_WECHAT_APP_ID");
		final SendAuth.Req req = new SendAuth.Req();
		// Asks WeChat for user-info authorization; the state string is returned with the response
		// so it can be matched to this request.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_melrerix_login";
		WXapi.sendReq(req);
	}
	
	private void logon(String userName, String password)
	{
		// The device hash from DeviceHash is sent along with the credentials.
		ApiProvider.getUserApi().logon(userName, password, DeviceHash.getDeviceHash(getBaseContext()), "", "", new ResponseHandler<String>() {
			
			@Override
			public void onFailure(String content, Header[] headers, int statusCode) {
				hideLoading();
				// 8000 is treated as a timeout, as on the other screens.
				if (statusCode == 8000) 
				{
					showTimeoutInfo();
				} 
				else 
				{
					StatusModel commonModel = GsonUtil.fromJson2(content, StatusModel.class);
					String result = commonModel == null || commonModel.getStatus() == null ? null : commonModel.getStatus().getStatusCode();
					String strCode = result == null ? "" : StringUtil.extractSegment(result);
					
					// "01" shows the login-failed message; any other or unparsable status shows
					// the generic one.
					if(strCode.equals("01"))
					{
						ToastUtil.showToast(LogonActivity.this, R.mipmap.icon_info, getString(R.string.login_fail));
					}
					else
					{
						ToastUtil.showToast(LogonActivity.this, R.mipmap.icon_info, getString(R.string.unknow_fail));
					}
				}
			}
			
			@Override
			public void onSuccess(String content, Header[] headers, int statusCode) {
				AccountAPIModel model = GsonUtil.fromJson2(content, AccountAPIModel.class);
				// Success is decided by the status message text "success", not by the HTTP status.
				String result = model.getStatus().getStatusMessage();
				if (result.equals("success")) 
				{	
					// The token comes from the response headers; it is kept in the static field
					// for later requests and also persisted in prefs.
					UserPrefs.token = StringUtil.getCredentialHeader(headers);
					UserPrefs.getInstance().setLoginUserToken(UserPrefs.token);
					UserPrefs.getInstance().setLoginUserId(model.getResult().getUserId());
					UserPrefs.getInstance().setLoginAuthentication(model.getResult().getAuthStatus());
					CourtSearchDao.getInstance(AppContext.appContext).saveEaseChatUser(model.getResult().getUserId() + "", model.getResult().getNickName(), model.getResult().getAvatarUrl());
					
					// Login EaseChat server
					logonEaseChatServer(model.getResult().getUserId() + "");
					
					hideLoading();
					initJPAlias();
					updateUserInfo();
					
					// A negative authentication status keeps the screen open for the confirm
					// dialog; gotoAuthentication below then opens AuthenticationActivity and
					// closes this screen.
					if(UserPrefs.getInstance().getLoginAuthentication() < 0)
					{
						showConfirmDiaglog();
					}
					else
					{
						setResult(RESULT_OK);
						finish();
					}
				}
				else
				{
					hideLoading();
					ToastUtil.showToast(LogonActivity.this, R.mipmap.icon_info, getString(R.string.unknow_fail));
				}
			}
		});
	}

	private void initJPAlias() {
		// Only receivers registered for this action react; nothing here waits for them.
		Intent initJPAliasIntent = new Intent("INIT_JPUSH_ALIAS");
		sendBroadcast(initJPAliasIntent);
	}
	
	private void updateUserInfo() {
		// Same for this refresh action, whose name is used as it stands.
		Intent refreshIntent = new Intent("REFRESH_ME_FRAGMENG");
		sendBroadcast(refreshIntent);
	}

	@Override
	public void gotoAuthentication() 
	{
		Intent intent = new Intent();
		intent.setClass(LogonActivity.this, AuthenticationActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		CommonUtil.removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		setResult(RESULT_CANCELED);
		ActivityAnim.slideOutToBottom(this);
	}
}
