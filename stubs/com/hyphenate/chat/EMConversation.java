// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMConversation (not served here): one
// user's messages with one peer and how many of them are unread.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat, ChatRoom
    }

    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    int unreadMsgCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    public EMConversationType getType() {
        return EMConversationType.Chat;
    }

    public String getUserName() {
        return userName;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void markAllMessagesAsRead() {
        unreadMsgCount = 0;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }
}
