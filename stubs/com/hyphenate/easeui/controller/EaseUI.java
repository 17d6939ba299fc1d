// Stand-in for EaseUI's com.hyphenate.easeui.controller.EaseUI (not served here): holds the user
// profile provider and the activities in which an EaseChatFragment is showing.
package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

public class EaseUI {
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private static final EaseUI instance = new EaseUI();

    private final List<Activity> activityList = new ArrayList<Activity>();
    private EaseUserProfileProvider userProvider;

    public static EaseUI getInstance() {
        return instance;
    }

    /**
     * Only the activity list is cleared; unlike the library's EaseUI, this does not call
     * EMClient.init, so the chat client must be set up apart.
     */
    public boolean init(Context context, EMOptions options) {
        activityList.clear();
        return true;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProvider = provider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    public boolean hasForegroundActivies() {
        return activityList.size() != 0;
    }

    /** The nickname the profile provider gives for username, or else username. */
    public String getNickname(String username) {
        EaseUser user = userProvider == null ? null : userProvider.getUser(username);
        return user == null || user.getNickname() == null ? username : user.getNickname();
    }
}
