/*
 * Settings screen offering authentication, password change and logout to a logged-in user. Both
 * initView and setEvents test UserPrefs.token, so when it is empty the three buttons are hidden
 * and never get a click listener, leaving only the back button active. Logging out clears the
 * stored login, sends the profile refresh broadcast and closes the screen.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;
import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.util.StringUtil;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View
        .OnClickListener {

    private ImageButton btnBack = null;
    private Button btnAuthentication;
    private Button btnUpdatePassword;
    private Button btnLogout;

    // 进入认证
    private void gotoAuthenticationActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AuthenticationActivity.class);
        startActivity(intent);
    }

    // 进入修改密码
    private void gotoChangePasswordActivity() {
        Intent intent = new Intent();
        // Password change reuses the forgot-password screen, passing is_change_password as true.
        intent.setClass(this, ForgotPasswordActivity.class);
        intent.putExtra("is_change_password", true);
        startActivity(intent);
    }

    private void initView() {
        this.btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnAuthentication = (Button) findViewById(R.id.btnAuthentication);
        btnUpdatePassword = (Button) findViewById(R.id.btnUpdatePassword);
        btnLogout = (Button) findViewById(R.id.btnLogout);

        if (StringUtil.isEmpty(UserPrefs.token)) {
            btnAuthentication.setVisibility(View.GONE);
            btnUpdatePassword.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the stored user id and token as well as the static token, so later token checks see a
     * logged-out user. It then sends the same refresh action that UpdateUserNickActivity sends,
     * calls logoutEaseChatServer and clears all push notifications before finishing.
     */
    private void logout() {
        UserPrefs.getInstance().setLoginUserId(0);
        UserPrefs.getInstance().setLoginUserToken("");
        UserPrefs.token = "";
        sendBroadcast(new Intent("REFRESH_ME_FRAGMENG"));
        logoutEaseChatServer();
        JPushInterface.clearAllNotifications(this);
        SettingActivity.this.finish();
    }

    private void setEvents() {
        this.btnBack.setOnClickListener(this);
        // Same condition initView uses to hide these buttons, so only visible buttons get a click
        // listener.
        if (!StringUtil.isEmpty(UserPrefs.token)) {
            btnAuthentication.setOnClickListener(this);
            btnUpdatePassword.setOnClickListener(this);
            btnLogout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBackup();
                break;

            //更改密码
            case R.id.btnUpdatePassword:
                gotoChangePasswordActivity();
                break;
            //用户认证
            case R.id.btnAuthentication:
                gotoAuthenticationActivity();
                break;

            //退出登录
            case R.id.btnLogout:
                logout();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);

        initView();
        setEvents();
    }
}
