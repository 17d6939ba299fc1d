/*
 * Common base for the app's screens. It provides a loading dialog, an empty-state view, a message
 * handler that holds its activity weakly, optional right-swipe closing, soft-keyboard helpers,
 * login and chat-server helpers, and analytics pause/resume reporting. Subclasses call
 * createBaseHandler before sending messages and override handleBaseMessage to receive them.
 * initEmptyView is meant to be called after a layout containing R.id.empty is set.
 * checkNetAndLogin gates actions on connectivity and on the static token in UserPrefs.
 */
package cn.melrerix.app.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.callback.SwipeGestureHandler;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.AlertDialogBuilder;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity {

    /**
     * The chat server password every account logs in with; the setting "chat.password" replaces
     * it.
     */
    private static final String CHAT_PASSWORD = System.getProperty("chat.password", "chat-password-placeholder");

    /**
     * These stay null until initEmptyView runs; setNoDataEmpty, setNoWifiEmpty and
     * settingEmptyView do nothing while tvEmptyTextView is null.
     */
    protected View emptyView = null;
    protected Button btnTry = null;
    protected TextView tvEmptyTextView = null;
    protected ImageView ivEmptyImageView = null;
    protected ActivityHandler baseHandler = null;
    /**
     * Replaced by a new dialog on every showLoading call; hideLoading only dismisses the one
     * stored last.
     */
    ProgressDialog myDialog = null;
    /**
     * 标识是否允许右滑关闭Activity
     */
    private boolean rightSlideCloseActivity = false;

    /**
     * A right swipe finishes the activity with no exit animation; a left swipe only runs the
     * parent behaviour. It only receives touches once openRightSlideCloseActivity has been called.
     */
    private SwipeGestureHandler baseOnSwipeTouchListener = new SwipeGestureHandler() {
        @Override
        public void onSwipeRight() {
            super.onSwipeRight();
            finish();
            ActivityAnim.exitNone(BaseActivity.this);
        }

        @Override
        public void onSwipeLeft() {
            super.onSwipeLeft();
        }
    };

    /**
     * Holds the activity through a WeakReference, so queued or delayed messages do not keep a
     * destroyed activity alive. A message that arrives after the activity has been collected is
     * dropped.
     */
    protected class ActivityHandler extends Handler {

        WeakReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleBaseMessage(msg);
            }
        }

    }

    /**
     * Used by the confirm dialog's negative button to ask for tab code 4 after closing the other
     * activities.
     */
    private void gotoMyUserInfo() {
        Intent intent = new Intent("SWITCH_TAB");
        intent.putExtra("code", 4);
        sendBroadcast(intent);
    }

    /**
     * 检查网络以及登录
     */
    protected boolean checkNetAndLogin() {
        // Returns true only when the network is up and the token is non-empty. With no network it
        // shows a toast; with an empty token it opens the login screen; both of those return
        // false.
        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));
        } else if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            return true;
        }
        return false;
    }

    /**
     * 创建基础Handler
     */
    protected void createBaseHandler() {
        // Calling it more than once keeps the first handler, so messages already queued on it
        // still arrive.
        if (baseHandler == null) {
            baseHandler = new ActivityHandler(this);
        }
    }

    /**
     * Once openRightSlideCloseActivity has been called, every touch also goes to the swipe handler,
     * so a right swipe closes the activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (rightSlideCloseActivity) {
            baseOnSwipeTouchListener.onTouchEvent(ev);
        }
        // The event is always passed on, so normal touch handling continues alongside swipe
        // detection.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 返回上一级Activity
     */
    protected void goBackup() {
        finish();
    }

    /**
     * Run by the confirm dialog's positive button: opens the lawyer authentication screen.
     * Subclasses may override it.
     */
    public void gotoAuthentication() {
        startActivity(new Intent(this, AuthenticationActivity.class));
    }

    /**
     * 前往登录页
     */
    protected void gotoLogin() {
        startActivity(new Intent(this, LogonActivity.class));
        // The login screen enters with the slide-from-bottom transition.
        ActivityAnim.applyEnterTransition(this, ActivityAnim.SLIDE_BOTTOM);
    }

    /**
     * 处理BaseHandler的消息
     *
     * @param msg message
     */
    protected void handleBaseMessage(Message msg) {

    }

    /**
     * 隐藏加载
     */
    protected void hideLoading() {
        // Safe to call when no dialog was ever shown or it is already gone.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    /**
     * 隐藏软件盘
     *
     * @param editText EditText
     */
    public void hideSoftInputMethod(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is only hidden when the input method manager reports it is active.
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void initEmptyView() {
        // 空数据视图
        emptyView = findViewById(R.id.empty);
        // If R.id.btnTry is missing, findViewById gives null and btnTry stays null. If the view
        // exists but is not a Button, the cast exception is swallowed and btnTry also stays null.
        try {
            btnTry = (Button) emptyView.findViewById(R.id.btnTry);
        } catch (Exception ignored) {
        }
        tvEmptyTextView = (TextView) emptyView.findViewById(R.id.tvEmpty);
        ivEmptyImageView = (ImageView) emptyView.findViewById(R.id.ivEmptyImageView);
    }

    protected void logonEaseChatServer(String easeuser) {
        // Every chat user logs in with the same CHAT_PASSWORD. Failures are only logged, and
        // success loads all stored conversations.
        EMClient.getInstance().login(easeuser, CHAT_PASSWORD, new EMCallBack() {
            @Override
            public void onError(int code, String message) {
                LogUtil.i("//////登录失败！！！code=" + code, "message=" + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onSuccess() {
                EMClient.getInstance().chatManager().loadAllConversations();
                LogUtil.i("///////登录成功！！！");
            }

        });
    }

    protected void logoutEaseChatServer() {
        EMClient.getInstance().logout(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired with the activity lifecycle, so every
        // subclass reports sessions without its own code.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 开启右滑关闭Activity
     */
    public void openRightSlideCloseActivity() {
        rightSlideCloseActivity = true;
    }

    /**
     * 发送空的消息
     *
     * @param what  what
     * @param delay 延迟
     */
    protected void sendBaseEmptyMessage(int what, long delay) {
        // Does nothing until createBaseHandler has run. A delay of 0 or less posts the message at
        // once; for example, a delay of 500 delivers it about 500 ms later.
        if (baseHandler != null) {
            if (delay <= 0) {
                baseHandler.sendEmptyMessage(what);
            } else {
                baseHandler.sendEmptyMessageDelayed(what, delay);
            }
        }
    }

    /**
     * 发送消息
     *
     * @param msg   消息
     * @param delay 延迟
     */
    protected void sendBaseMessage(Message msg, long delay) {
        if (baseHandler != null && msg != null) {
            if (delay <= 0) {
                baseHandler.sendMessage(msg);
            } else {
                baseHandler.sendMessageDelayed(msg, delay);
            }
        }
    }

    /**
     * 没有数据的情境
     */
    protected void setNoDataEmpty(String message) {
        settingEmptyView(message, R.mipmap.icon_empty_data);
    }

    /**
     * 没有网络的情境
     */
    protected void setNoWifiEmpty() {
        if (tvEmptyTextView != null) {
            // Unlike settingEmptyView, the no-network state also makes the retry button visible,
            // when one exists.
            if (btnTry != null) {
                btnTry.setVisibility(View.VISIBLE);
            }
            tvEmptyTextView.setText(getString(R.string.info_no_net));
            ivEmptyImageView.setImageResource(R.mipmap.icon_empty_wifi);
        }
    }

    /**
     * 设置空数据视图内容
     *
     * @param message message
     * @param imageId imageId
     */
    protected void settingEmptyView(String message, int imageId) {
        if (tvEmptyTextView != null) {
            tvEmptyTextView.setText(message);
            ivEmptyImageView.setImageResource(imageId);
        }
    }

    /**
     * 显示确认身份信息对话框
     */
    public void showConfirmDiaglog() {
        // The positive button calls gotoAuthentication, which subclasses may replace. The negative
        // button closes all activities, asks for the profile tab, and finishes this one.
        new AlertDialogBuilder(this).create()
                .setTitle(getString(R.string.dialog_authentication_title))
                .setMessage(getString(R.string.dialog_authentication_content))
                .setPositiveButton(getString(R.string.dialog_authentication_immediate),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoAuthentication();
                            }
                        }).setNegativeButton(getString(R.string.dialog_authentication_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.finishAllActivities();
                        gotoMyUserInfo();
                        finish();
                    }
                }).show();
    }

    /**
     * 显示加载
     */
    public void showLoading() {
        // A new non-cancelable spinner dialog is created on every call.
        myDialog = new ProgressDialog(this, R.style.dialog_loading);
        myDialog.setCancelable(false);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        // The custom layout is set after show(), because the dialog builds its own content when
        // first shown and would replace a layout set earlier.
        myDialog.setContentView(R.layout.dialog_loading);
    }

    /**
     * 显示软件盘
     *
     * @param editText EditText
     */
    public void showSoftInputMethod(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }
    }

    protected void showTimeoutInfo() {
        ToastUtil.showToast(this, R.mipmap.icon_toast_error, "加载超时");
    }

}
