/*
 * Hosts an EaseChatFragment for a chat with the user ID passed in the intent, or with admin when
 * that ID is -1. If the user is not yet cached in CourtSearchDao, the name and avatar are first
 * fetched from the server and stored, and then the fragment is built. Loading is shown in onCreate
 * and hidden once the fragment is in place or the fetch fails. onNewIntent reruns the same setup
 * with the new intent.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.melrerix.app.AppContext;
import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.db.CourtSearchDao;
import cn.melrerix.app.net.ResponseHandler;

import com.hyphenate.easeui.ui.EaseChatFragment;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity {

    /**
     * These fields are static, so they are shared by every instance. initChatView takes the peer
     * ID from chatUserId, not from its argument.
     */
    private static EaseChatFragment chatFragment = null;
    private static int chatUserId; // 发送消息值是谁

    /**
     * 获取用户信息
     */
    private void getUserInfo(final int id){
        ApiProvider.getUserApi().getUserInfo(String.valueOf(id), new ResponseHandler<String>() {
            @Override
            public void onSuccess(String response, Header[] headers, int statusCode) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only the first entry of Result.list is used. A missing key or an empty list
                    // throws a JSONException, which is caught and only printed.
                    JSONArray array = object.getJSONObject("Result").getJSONArray("list");
                    JSONObject listObject = array.getJSONObject(0);
                    String name = listObject.getString("Name");
                    String imageUrl = listObject.getString("AvatarUrl");
                    CourtSearchDao.getInstance(AppContext.appContext).saveEaseChatUser("" + id,name,imageUrl);
                    initChatView(id);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error, Header[] headers, int statusCode) {

                hideLoading();
            }
        });
    }

    /**
     * 初始化聊天界面
     * @param type type>0 时与 chatUserId 聊天，否则与 admin 聊天
     */
    private void initChatView(int type){
        // replace() swaps out any earlier chat fragment, so a new intent does not stack a second
        // one.
        chatFragment = new EaseChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", 1);

        if(type>0){
            bundle.putString("userId", String.valueOf(chatUserId)); // 设置与谁聊天
        }else{
            bundle.putString("userId", "admin");
        }

        chatFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container,chatFragment).commit();
        hideLoading();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            chatUserId = bundle.getInt("userId"); // 获取与某人聊天

            // An ID of 0, which getInt also returns when the extra is absent, passes this check.
            // initChatView then treats it like -1 and opens the admin chat.
            if (chatUserId == -1) {
                initChatView(-1);
            } else { // 若用户数据未保存在数据库中，重新获取数据
                if (CourtSearchDao.getInstance(AppContext.appContext).getEaseChatUser("" + chatUserId) == null) {
                    getUserInfo(chatUserId);
                } else {
                    initChatView(chatUserId);
                }
            }
        }
    }

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_container);
        showLoading();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

}
