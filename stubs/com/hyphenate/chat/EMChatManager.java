// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMChatManager (not served here): an
// in-process chat service. A message sent is stored in the sender's conversation with the
// receiver and, unread, in the receiver's conversation with the sender; when the receiver is the
// logged-in user, the message listeners are told on the main looper.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    /** Each user's conversations, by peer. */
    private final Map<String, Map<String, EMConversation>> users = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = users.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            users.put(user, conversations);
        }
        return conversations;
    }

    private EMConversation conversation(String user, String peer) {
        Map<String, EMConversation> conversations = conversationsOf(user);
        EMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }

    /** The logged-in user's conversation with peer. */
    public EMConversation getConversation(String peer) {
        return conversation(EMClient.getInstance().getCurrentUser(), peer);
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversationsOf(EMClient.getInstance().getCurrentUser());
    }

    /** The conversations are held by this service already. */
    public void loadAllConversations() {
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void sendMessage(final EMMessage message) {
        conversation(message.getFrom(), message.getTo()).getAllMessages().add(message);
        EMConversation received = conversation(message.getTo(), message.getFrom());
        received.getAllMessages().add(message);
        received.unreadMsgCount++;
        if (message.getTo().equals(EMClient.getInstance().getCurrentUser())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (EMMessageListener listener : new ArrayList<EMMessageListener>(listeners)) {
                        listener.onMessageReceived(Collections.singletonList(message));
                    }
                }
            });
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
