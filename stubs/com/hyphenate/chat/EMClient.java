// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMClient (not served here): the client
// of an in-process chat service (EMChatManager). Login succeeds for any user id.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** A new process starts with an empty chat service. */
    public void init(Context context, EMOptions options) {
        chatManager = new EMChatManager();
        currentUser = null;
    }

    public void setDebugMode(boolean debug) {
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void login(String userName, String password, final EMCallBack callback) {
        currentUser = userName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }
}
