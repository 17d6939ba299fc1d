// Stand-in for EaseUI's com.hyphenate.easeui.ui.EaseConversationListFragment (not served here): a
// plain list of the logged-in user's conversations with their unread counts, built in code. A
// click is handed to the item-click listener; errorItemContainer shows while the list is empty.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationListFragment extends Fragment {
    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    protected ViewGroup errorItemContainer;
    private EaseConversationListItemClickListener listItemClickListener;
    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private BaseAdapter adapter;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        listItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        ListView listView = new ListView(context);
        errorItemContainer = new FrameLayout(context);
        root.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(errorItemContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // In this stub errorItemContainer is the list's empty view, while the library's fragment
        // shows it when the connection to the chat server is lost.
        listView.setEmptyView(errorItemContainer);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public EMConversation getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(parent.getContext());
                    row.setPadding(32, 32, 32, 32);
                    row.addView(new TextView(parent.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    row.addView(new TextView(parent.getContext()));
                }
                EMConversation conversation = getItem(position);
                ((TextView) row.getChildAt(0)).setText(EaseUI.getInstance().getNickname(conversation.getUserName()));
                TextView unread = (TextView) row.getChildAt(1);
                unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
                unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClickListener != null) {
                    listItemClickListener.onListItemClicked(conversations.get(position));
                }
            }
        });
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Reloads the conversations that hold messages. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        conversations.clear();
        // Conversations keep the order of the chat manager's map, with no sort by latest message
        // time as in the library's list.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (!conversation.getAllMessages().isEmpty()) {
                conversations.add(conversation);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
