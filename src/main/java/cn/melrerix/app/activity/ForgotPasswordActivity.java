/*
 * Resets an account password from a mobile number, a verification code and a new password. The
 * send button validates the number and, once the server accepts the request, starts a countdown on
 * that button. OK validates all three fields and the network, then calls resetPassword behind a
 * loading indicator. A "success" status message opens the login screen and finishes this one, and
 * failures turn the timeout code or the server's status segment into toasts. An is_change_password
 * flag in the launching Intent changes only the title.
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
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.api.ApiProvider;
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

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etUserName = null;
    private EditText etPassword = null;
    private EditText etVerificationCode = null;
    private TextView btnSendVerificationCode = null;

    private ImageButton btnBack = null;
    private Button btnOK = null;
    private TextView tvTitle = null;

    /**
     * These are filled from the inputs when a button is pressed; the number and password are
     * trimmed, but the code is not.
     */
    private String mUserName;
    private String mPassword;
    private String mVerificationCode;

    /**
     * Checks run in order and stop at the first failure, each with its own toast: number empty,
     * number format, code empty, password empty, then network. For example, a well-formed number
     * with an empty code shows the verification-empty toast and sends nothing.
     */
    private void forgotPassword() {

        mUserName = etUserName.getText().toString().trim();

        if (StringUtil.isEmpty(mUserName)) {
            ToastUtil.showToast(ForgotPasswordActivity.this, R.mipmap.icon_info,
                                getString(R.string.info_mobile_empty));
            return;
        }

        if (!StringUtil.isMobilePhone(mUserName)) {
            ToastUtil.showToast(ForgotPasswordActivity.this, R.mipmap.icon_info,
                                getString(R.string.info_mobile_format_fail));
            return;
        }

        mVerificationCode = etVerificationCode.getText().toString();

        if (StringUtil.isEmpty(mVerificationCode)) {
            ToastUtil.showToast(ForgotPasswordActivity.this, R.mipmap.icon_info,
                                getString(R.string.info_verification_empty));
            return;
        }

        mPassword = etPassword.getText().toString().trim();

        if (StringUtil.isEmpty(mPassword)) {
            ToastUtil.showToast(ForgotPasswordActivity.this, R.mipmap.icon_info,
                                getString(R.string.info_password_empty));
            return;
        }

        // The network is checked last, so input errors are reported even when the device is
        // offline.
        if (!DeviceInfo.isNetworkConnected(ForgotPasswordActivity.this)) {
            ToastUtil.showToast(ForgotPasswordActivity.this, R.mipmap.icon_info,
                                getString(R.string.info_no_net));

            return;
        }

        // hideLoading is called on every path: before finishing on success, otherwise before the
        // timeout or error toast.
        showLoading();

        ApiProvider.getUserApi().resetPassword(mUserName, mVerificationCode, mPassword,
                                   new ResponseHandler<String>() {
                                       @Override
                                       public void onSuccess(String content,
                                                             Header[] headers, int statusCode) {
                                           StatusModel result = GsonUtil
                                                   .fromJson2(content, StatusModel.class);

                                           // Only the exact message "success" counts, and any
                                           // other message is reported as an unknown failure.
                                           // gotoLogin starts the login screen before finish()
                                           // closes this one.
                                           String status = result.getStatus().getStatusMessage();

                                           if (status.equals("success")) {
                                               gotoLogin();

                                               hideLoading();

                                               finish();
                                           } else {
                                               hideLoading();
                                               ToastUtil.showToast(ForgotPasswordActivity.this,
                                                                   R.mipmap.icon_info, getString(R.string.unknow_fail));
                                           }

                                       }

                                       @Override
                                       public void onFailure(String content, Header[] headers,
                                                             int statusCode) {

                                           // 8000: request timed out
                                           if (statusCode == 8000) {
                                               hideLoading();
                                               showTimeoutInfo();
                                               return;
                                           }

                                           StatusModel result = GsonUtil
                                                   .fromJson2(content, StatusModel.class);

                                           // A null result or a missing status gives an empty
                                           // segment, which falls through to the unknown-failure
                                           // toast.
                                           String status = result == null || result.getStatus() == null ? ""
                                                   : StringUtil.extractSegment(result.getStatus().getStatusCode());

                                           hideLoading();

                                           // Segment "01" shows the not-registered toast and "02"
                                           // the verification-fail toast; any other value shows
                                           // unknown failure.
                                           String info = status.equals(
                                                   "01") ? getString(
                                                   R.string.info_mobile_not_register) : status
                                                   .equals("02") ? getString(
                                                           R.string.info_verification_fail)
                                                                 : getString(R.string.unknow_fail);

                                           ToastUtil
                                                   .showToast(ForgotPasswordActivity.this,
                                                              R.mipmap.icon_info, info);
                                       }
                                   });
    }

    /**
     * Runs after initView, which has already set the reset-password title; a true
     * is_change_password extra overrides it with fixed text. Bundle.getBoolean returns false when
     * the key is absent, so a missing flag keeps the default title.
     */
    private void initData() {
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            boolean isChangePassword = bundle.getBoolean("is_change_password");

            if (isChangePassword) {
                tvTitle.setText("修改密码");
            }
        }
    }

    private void initView() {

        etUserName = (EditText) findViewById(R.id.editUserName);
        etPassword = (EditText) findViewById(R.id.editPassword);
        etVerificationCode = (EditText) findViewById(R.id.editVerification);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnSendVerificationCode = (TextView) findViewById(R.id.btnSendVerificationCode);

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvTitle.setText(getString(R.string.top_bar_reset_password));

        btnBack = (ImageButton) findViewById(R.id.btnBack);
    }

    /**
     * Applies the same number and network checks as forgotPassword but does not look at the code
     * or the password. The first argument, 2, is passed to the API as is.
     */
    private void sendVerificationCode() {
        mUserName = etUserName.getText().toString().trim();

        if (StringUtil.isEmpty(mUserName)) {
            ToastUtil.showToast(ForgotPasswordActivity.this, R.mipmap.icon_info,
                                getString(R.string.info_mobile_empty));
            return;
        }

        if (!StringUtil.isMobilePhone(mUserName)) {
            ToastUtil.showToast(ForgotPasswordActivity.this, R.mipmap.icon_info,
                                getString(R.string.info_mobile_format_fail));
            return;
        }

        if (!DeviceInfo.isNetworkConnected(ForgotPasswordActivity.this)) {
            ToastUtil.showToast(ForgotPasswordActivity.this, R.mipmap.icon_info,
                                getString(R.string.info_no_net));

            return;
        }

        ApiProvider.getUserApi().sendVerificationCode(2, mUserName, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String content, Header[] headers, int statusCode) {
                // The countdown starts only after the server accepts the request. It is given the
                // send button itself, with 60 * 1000 and 1000 as its other arguments.
                CodeCountDownTimer timer = CodeCountDownTimer
                        .create(btnSendVerificationCode, 60 * 1000, 1000);

                timer.start();
            }

            @Override
            public void onFailure(String content, Header[] headers, int statusCode) {

                // 8000: request timed out
                if (statusCode == 8000) {
                    showTimeoutInfo();
                    return;
                }

                // Here "02" shows the send-failure toast and "03" the
                // info_forgot_password_verification toast; an unparsed body or any other segment
                // shows unknown failure. No loading indicator was shown for this request, so none
                // is hidden.
                LogUtil.i(content);
                StatusModel result = GsonUtil.fromJson2(content, StatusModel.class);
                String status = result == null || result.getStatus() == null ? "" : StringUtil.extractSegment(
                        result.getStatus().getStatusCode());
                String info = status.equals("02") ? getString(R.string.info_send_verification_fail)
                        : status.equals("03") ? getString(R.string.info_forgot_password_verification)
                          : getString(R.string.unknow_fail);

                ToastUtil.showToast(ForgotPasswordActivity.this, R.mipmap.icon_info, info);
            }
        });
    }

    private void setEvent() {
        btnOK.setOnClickListener(this);
        btnSendVerificationCode.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * Only starts LogonActivity. Closing this screen is left to the success path of
     * forgotPassword, which calls finish() right after.
     */
    @Override
    protected void gotoLogin() {
        Intent intent = new Intent(ForgotPasswordActivity.this, LogonActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btnSendVerificationCode:
                sendVerificationCode();
                break;

            case R.id.btnOK:
                forgotPassword();
                break;

            // Back finishes without setting a result.
            case R.id.btnBack:
                finish();

                ActivityAnim.pushOutToRight(ForgotPasswordActivity.this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password);

        // initView must run first, because setEvent and initData use the views it finds.
        initView();

        setEvent();

        initData();
    }

}
