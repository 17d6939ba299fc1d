/*
 * Links a phone number to an OAuth login, using the id and nickname handed over in the launching
 * intent's extras. The user first asks for an SMS code through sendVerificationCode and then
 * submits the number and code through bindMobile, both started from onClick. Both methods re-read
 * the phone field, validate it, and toast the first problem they find. A successful bind stores
 * the token from the response headers and the user id in UserPrefs. It then broadcasts a profile
 * refresh and a tab switch, and closes every open activity, this one included.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.APIModel.AccountAPIModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ApiCallback;
import cn.melrerix.app.util.CodeCountDownTimer;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.DeviceHash;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

public class WXBindMobileActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack = null;
    private EditText etUserName = null;
    private EditText etVerificationCode = null;
    private TextView btnSendVerificationCode = null;
    private Button btnOK = null;
    /**
     * Filled by initData from the extras "oauthid" and "nikeName"; they stay null when the intent
     * has no extras and are passed to the bind request as they are.
     */
    private String mOauthID;
    private String mNikeName;
    /**
     * Overwritten with the trimmed field text on every send or bind click, so both requests use
     * what is currently typed.
     */
    private String mUserName;
    private String mVerificationCode;

    /**
     * Checks run in this order: network, empty number, number format, then empty code; the first
     * failure shows a toast and nothing is sent. The code, unlike the number, is not trimmed.
     */
    private void bindMobile() {
        mUserName = etUserName.getText().toString().trim();
        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));
        } else if (StringUtil.isEmpty(mUserName)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_empty));
        } else if (!StringUtil.isMobilePhone(mUserName)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_format_fail));
        } else {
            mVerificationCode = etVerificationCode.getText().toString();
            if (StringUtil.isEmpty(mVerificationCode)) {
                ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_verification_empty));
            } else {
                // Every callback branch below hides this dialog, so it cannot stay on screen after
                // any response.
                showLoading();
                // The device hash is sent with the OAuth id, nickname, number and code; the blank
                // strings and the "1" are passed unchanged.
                ApiProvider.getUserApi().oauthBindMobile(DeviceHash.getDeviceHash(this), "", "", "1", mOauthID, mNikeName, "", mUserName, mVerificationCode, new ApiCallback<String>() {
                    @Override
                    public void handleFailure(String response, Header[] headers, int statusCode) {
                        LogUtil.i("////////////////////" + response);
                        // Status 8000 is handled as a timeout: the dialog is hidden and the
                        // timeout toast shown, with no attempt to parse the body.
                        if (statusCode == 8000) {
                            hideLoading();
                            showTimeoutInfo();
                        } else {
                            StatusModel statusModel = GsonUtil.fromJson2(response, StatusModel.class);
                            // A body that does not parse, or has no status, gives an empty code,
                            // so it falls through to the generic failure text. Only the extracted
                            // segments "01" and "02" get their own messages.
                            String code = statusModel == null || statusModel.getStatus() == null ? "" : StringUtil.extractSegment(statusModel.getStatus().getStatusCode());
                            String info;
                            if (code.equals("01")) {
                                info = "该账号已经绑定过";
                            } else if (code.equals("02")) {
                                info = "手机号已绑定其他微信号";
                            } else {
                                info = getString(R.string.unknow_fail);
                            }
                            hideLoading();
                            ToastUtil.showToast(WXBindMobileActivity.this, R.mipmap.icon_toast_error, info);
                        }
                    }

                    @Override
                    public void handleSuccess(String result, Header[] headers, int statusCode) {
                        AccountAPIModel accountAPIModel = GsonUtil.fromJson2(result, AccountAPIModel.class);
                        // Login state is stored only when the status message equals "success"
                        // exactly; any other message hides the dialog and shows the generic
                        // failure text.
                        if (accountAPIModel.getStatus().getStatusMessage().equals("success")) {
                            // The static token is what BaseActivity.checkNetAndLogin reads, so it
                            // is set here as well as persisted, and login takes effect for this
                            // process at once.
                            UserPrefs.token = StringUtil.getCredentialHeader(headers);
                            UserPrefs.getInstance().setLoginUserToken(UserPrefs.token);
                            UserPrefs.getInstance().setLoginUserId(accountAPIModel.getResult().getUserId());
                            // The dialog is dismissed before the activity is finished.
                            hideLoading();
                            // Both broadcasts go out while this activity still exists: one asks
                            // the profile screen to refresh, the other asks for tab code 4.
                            updateUserInfo();
                            switchTab();
                            // Closes the other open activities; finish() then closes this one as
                            // well.
                            CommonUtil.finishAllActivities();
                            finish();
                        } else {
                            hideLoading();
                            ToastUtil.showToast(WXBindMobileActivity.this, R.mipmap.icon_toast_error, getString(R.string.unknow_fail));
                        }
                    }
                });
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mOauthID = bundle.getString("oauthid");
            mNikeName = bundle.getString("nikeName");
        }

    }

    private void initView() {
        etUserName = (EditText) findViewById(R.id.editUserName);
        etVerificationCode = (EditText) findViewById(R.id.editVerification);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnSendVerificationCode = (TextView) findViewById(R.id.btnSendVerificationCode);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
    }

    /**
     * Checks are in a different order from bindMobile: empty number, then format, then network.
     * The 3 is passed unchanged as the first argument of the send request.
     */
    private void sendVerificationCode() {
        mUserName = etUserName.getText().toString().trim();
        if (StringUtil.isEmpty(mUserName)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_empty));
        } else if (!StringUtil.isMobilePhone(mUserName)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_mobile_format_fail));
        } else if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));
        } else {
            ApiProvider.getUserApi().sendVerificationCode(3, mUserName, new ApiCallback<String>() {
                @Override
                public void handleFailure(String response, Header[] headers, int statusCode) {
                    if (statusCode == 8000) {
                        showTimeoutInfo();
                    } else {
                        LogUtil.i(response);
                        StatusModel statusModel = GsonUtil.fromJson2(response, StatusModel.class);
                        // As in bindMobile, an unparseable body gives an empty code and the
                        // generic failure text. Here the codes are "02" and "03".
                        String code = statusModel == null || statusModel.getStatus() == null ? "" : StringUtil.extractSegment(statusModel.getStatus().getStatusCode());
                        String info;
                        if (code.equals("02")) {
                            info = getString(R.string.info_send_verification_fail);
                        } else if (code.equals("03")) {
                            info = getString(R.string.info_forgot_password_verification);
                        } else {
                            info = getString(R.string.unknow_fail);
                        }
                        ToastUtil.showToast(WXBindMobileActivity.this, R.mipmap.icon_info, info);
                    }
                }

                @Override
                public void handleSuccess(String result, Header[] headers, int statusCode) {
                    // Only a successful send starts the countdown on the send button: 60000 ms in
                    // total, ticking every 1000 ms, so 60 ticks.
                    CodeCountDownTimer.create(btnSendVerificationCode, 60000L, 1000L).start();
                }
            });
        }
    }

    /**
     * 设置监听事件
     */
    private void setEvent() {

        btnOK.setOnClickListener(this);
        btnSendVerificationCode.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void switchTab() {
        // Same broadcast as BaseActivity's profile-tab switch: action "SWITCH_TAB" with extra
        // "code" = 4.
        Intent intent = new Intent("SWITCH_TAB");
        intent.putExtra("code", 4);
        sendBroadcast(intent);
    }

    private void updateUserInfo() {
        Intent intent = new Intent("REFRESH_ME_FRAGMENG");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than these three do nothing.
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnOK:
                bindMobile();
                break;
            case R.id.btnSendVerificationCode:
                sendVerificationCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_bind_mobile_layout);
        // initView must run before setEvent, because setEvent calls setOnClickListener on the
        // fields that initView fills.
        initView();
        setEvent();
        initData();
    }

}
