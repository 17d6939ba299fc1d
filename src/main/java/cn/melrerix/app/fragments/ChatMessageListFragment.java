/*
 * Chat conversation list built on the EaseUI conversation list that also gates access by login
 * state. On attach, checkStatus sends users without a token to the login screen and users with a
 * negative authentication value to the authentication screen, logging out of the Hyphenate chat
 * client in both cases. Both screens are started with request code 608, and cancelling either one
 * sends a SWITCH_TAB broadcast.
 */
package cn.melrerix.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melrerix.app.AppContext;
import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.umeng.analytics.MobclickAgent;

public class ChatMessageListFragment extends EaseConversationListFragment {
    /**
     * Page name reported to Umeng analytics; onResume starts the page and onPause ends it, so each
     * visit is recorded as one pair.
     */
    private static final String mPageName = "ChatMessageListFragment";

    protected void gotoLogin() {
        if(getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(getCurrentContext(), LogonActivity.class);
            // Started from the fragment rather than the activity, so the result comes back to this
            // fragment's onActivityResult.
            startActivityForResult(intent,608);
            ActivityAnim.applyEnterTransition(getActivity(), ActivityAnim.SLIDE_BOTTOM);
        }

    }

    protected void gotoAuthencation() {
        if(getActivity()!= null) {
            Intent intent = new Intent();
            intent.setClass(getCurrentContext(), AuthenticationActivity.class);
            startActivityForResult(intent,608);
        }

    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        checkStatus();
    }

    public void checkStatus() {
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
            LogUtil.i("/////没有登陆");
            EMClient.getInstance().logout(true);
        } else {
            // An authentication value of 0 only shows the pending-review toast and keeps the chat
            // session; any positive value passes with no action.
            if (UserPrefs.getInstance().getLoginAuthentication() <= 0) {
                if (UserPrefs.getInstance().getLoginAuthentication() == 0) {
                    ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_toast_error,
                            "您的认证资料正在审核中，请耐心等待");
                } else {
                    gotoAuthencation();
                    EMClient.getInstance().logout(true);
                }
            }
        }
    }

    /**
     * 获取当前的上下文
     */
    protected Context getCurrentContext() {
        Context context = getActivity();
        if (context == null) {
            context = AppContext.appContext;
        }
        return context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View emptyView = View.inflate(getActivity(),R.layout.empty_no_chat_contanct_layout,null);
        // Adds the no-contacts layout into errorItemContainer, inherited from the EaseUI list.
        errorItemContainer.addView(emptyView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // When the login or authentication screen started with request 608 is cancelled, the
         // activity broadcasts SWITCH_TAB with code 1.
         if (requestCode == 608 && resultCode == Activity.RESULT_CANCELED){
             Intent intent = new Intent("SWITCH_TAB");
             intent.putExtra("code",1);
             getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
}
