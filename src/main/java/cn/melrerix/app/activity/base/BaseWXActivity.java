/*
 * Supplies shared helpers for an activity: logging into the Hyphenate chat client with one fixed
 * password, a load-timeout toast, and an authentication prompt. The prompt's confirm button calls
 * goAuthentication, which is empty here. Its cancel button closes all activities, broadcasts
 * SWITCH_TAB with code 4, and then finishes this one.
 */
package cn.melrerix.app.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.melrerix.app.R;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.AlertDialogBuilder;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class BaseWXActivity extends Activity {

    /**
     * The chat server password every account logs in with; the setting "chat.password" replaces
     * it.
     */
    private static final String CHAT_PASSWORD = System.getProperty("chat.password", "<CHAT_PASSWORD>");


    /***
     *发送TAB切换的广播
     */
    private void sendSwitchTabBroadcast() {
        // The action string and the "code" extra are what a receiver of this broadcast must match.
        Intent intent = new Intent("SWITCH_TAB");
        intent.putExtra("code", 4);
        sendBroadcast(intent);
    }



    protected void showLoadTimeout() {
        ToastUtil.showToast(this, R.mipmap.icon_toast_error, "加载超时");
    }


    /***
     * 用固定密码登录子账号
     * @param username
     */

    protected void loginChat(final String username) {
        // Login runs through the callback below; the method returns before the outcome is known.
        EMClient.getInstance().login(username, CHAT_PASSWORD, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Conversations are loaded only after a successful login; a failure is only
                // logged, and the caller is not told.
                EMClient.getInstance().chatManager().loadAllConversations();
                LogUtil.i("///////登录成功！！！");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                LogUtil.i("//////登录失败！！！code=" + code, "message=" + message);
            }
        });
    }


    public void showAuthenticationDialog() {
        // Built as not cancelable, so the user must pick one of the two buttons to leave it.
        new AlertDialogBuilder(this)
                .create()
                .setTitle(getString(R.string.dialog_authentication_title))
                .setCancelable(false)
                .setMessage(getString(R.string.dialog_authentication_content))
                .setPositiveButton(getString(R.string.dialog_authentication_immediate),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goAuthentication();
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_authentication_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Other activities are closed first, then the tab switch is broadcast, and
                        // this activity finishes last.
                        CommonUtil.finishAllActivities();
                        sendSwitchTabBroadcast();
                        finish();
                    }
                }).show();
    }

    /**
     * Empty here; what the confirm button does comes only from a subclass that overrides it.
     */
    public void goAuthentication() {

    }

}
