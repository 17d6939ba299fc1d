// Stand-in for EaseUI's com.hyphenate.easeui.ui.EaseChatFragment (not served here): a plain chat
// view built in code over the in-process chat service. Arguments: "userId" (the peer) and
// "chatType". It lists the conversation with the peer, sends the input with the send button and
// marks the conversation read while it shows.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.List;

public class EaseChatFragment extends Fragment {
    private String toChatUsername;
    private EMConversation conversation;
    private ListView listView;
    private EditText inputView;
    private ArrayAdapter<EMMessage> adapter;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if (toChatUsername.equals(message.getFrom())) {
                    conversation.markAllMessagesAsRead();
                    showMessages();
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // Only "userId" is read here: "chatType" is ignored and every chat is one to one, unlike
        // the library's fragment, which also opens group and room chats.
        toChatUsername = getArguments().getString("userId");
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setPadding(32, 32, 32, 32);
        titleView.setText(EaseUI.getInstance().getNickname(toChatUsername));
        root.addView(titleView);

        listView = new ListView(context);
        // Each row shows only the message text, with the peer's messages at the start and one's
        // own at the end; the library's list also draws avatars, times and messages that are not
        // text.
        adapter = new ArrayAdapter<EMMessage>(context, android.R.layout.simple_list_item_1, conversation.getAllMessages()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                view.setText(message.getText());
                view.setGravity(toChatUsername.equals(message.getFrom()) ? Gravity.START : Gravity.END);
                return view;
            }
        };
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        inputView = new EditText(context);
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (text.length() > 0) {
                    EMClient.getInstance().chatManager().sendMessage(
                            new EMMessage(EMClient.getInstance().getCurrentUser(), toChatUsername, text));
                    inputView.setText("");
                    showMessages();
                }
            }
        });
        inputBar.addView(sendButton);
        root.addView(inputBar);
        return root;
    }

    private void showMessages() {
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        EaseUI.getInstance().pushActivity(getActivity());
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        conversation.markAllMessagesAsRead();
        showMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EaseUI.getInstance().popActivity(getActivity());
    }
}
