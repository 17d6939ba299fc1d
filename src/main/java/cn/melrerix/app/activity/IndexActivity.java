/*
 * Hosts the app's four-tab main screen: a TabHost supplies the tab strip, and each tab's page is a
 * fragment that setTabSelection lazily adds to R.id.real_content and then shows while hiding the
 * others in one transaction. Tab switches arrive either from the TabHost through onTabChanged or
 * from SWITCH_TAB broadcasts to ActionReceiver, and both end in setTabSelection. onCreate
 * registers the receiver, builds the tabs, starts an update check, subscribes to ObservableEvents
 * and posts two handler messages that set the push alias and log into the chat server once a login
 * token exists. onDestroy unregisters the receiver and the observer.
 */
package cn.melrerix.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.callback.ObservableEvents;
import cn.melrerix.app.fragments.ChatMessageListFragment;
import cn.melrerix.app.fragments.DemandFragment;
import cn.melrerix.app.fragments.LawyerListFragment;
import cn.melrerix.app.fragments.MeFragment;
import cn.melrerix.app.task.TabContentFactory;
import cn.melrerix.app.task.TabViewHolder;
import cn.melrerix.app.update.UpdateManager;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class IndexActivity extends BaseActivity implements TabHost.OnTabChangeListener, Observer {

    /**
     * The tags serve as both TabHost tab ids and FragmentManager tags, so onTabChanged and the
     * lookups in initView depend on these exact strings.
     */
    private static String TAB_TAG_INDEX = "tag_index";
    private static String TAB_TAG_LAWYER = "tag_lawyer";
    public static String TAB_TAG_MSG = "tag_message";
    private static String TAB_TAG_ME = "tag_me";

    /**
     * Positions follow the order in which initView adds the tabs. setTabSelection passes them to
     * setCurrentTab, which selects tabs by that index.
     */
    private static final int PAGE_INDEX = 0;   //首页
    private static final int PAGE_LAWYER_INDEX = 1;   //律师列表
    private static final int PAGE_MESSAGE_INDEX = 2;   //消息页
    private static final int PAGE_ME_INDEX = 3;   //关于我的

    /**
     * Message codes for mHandler: one registers the push alias and one logs into the chat server,
     * and both are skipped while the login token is empty.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int LOGIN_CHAT_SERVER = 1002;

    public static final String MESSAGE_RECEIVED_ACTION = "cn.melrerix.app.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";

    public static boolean isForeground = false;

    private RelativeLayout mLayoutLoading;

    private DemandFragment mDemandFragment;
    private LawyerListFragment mLawyerListFragment;
    private ChatMessageListFragment mMessageFragment;
    private MeFragment mMeFragment;
    private FragmentManager fragmentManager;
    private Handler handler = new Handler();
    private TabHost mTabHost;

    private TabViewHolder indexTableHolder = null;
    private TabViewHolder lawyerTableHodler = null;
    private TabViewHolder msgTableHolder = null;
    private TabViewHolder meTableHolder = null;

    /**
     * Created and registered once by initReceiver. It stays null until then, which is why
     * onDestroy checks it before unregistering.
     */
    private ActionReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initReceiver();
        // The tab-change listener is set before the tabs are added, so adding the first tab makes
        // it current and already runs onTabChanged, which creates the home fragment here.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }
        // Removes this activity from the shared ObservableEvents instance so that a later
        // STATE_INVALID event doesn't reach a destroyed screen.
        ObservableEvents.getInstance().deleteObserver(this);
    }

    private void initReceiver() {
        // The null check keeps a second call from registering another receiver for the same
        // actions.
        if (receiver == null) {
            receiver = new ActionReceiver();

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("REFRESH_ME_FRAGMENG");
            intentFilter.addAction("REFRESH_UNREAD_MESSAGE_TOTAL");
            intentFilter.addAction("INIT_JPUSH_ALIAS");
            intentFilter.addAction("SWITCH_TAB");

            if (receiver.getDebugUnregister()) {
                unregisterReceiver(receiver);
            }

            registerReceiver(receiver, intentFilter);
        }
    }

    private void initData() {
        //检测版本更新
        UpdateManager manager = new UpdateManager(IndexActivity.this, 4304, "发现新版本");
        manager.checkUpdate(null);

        ObservableEvents.getInstance().addObserver(this);

        // Both messages are queued on the main thread and handled after onCreate returns. Each
        // handler case does nothing while UserPrefs.token is empty.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, UserPrefs.getInstance().getLoginUserId()));
        mHandler.sendMessage(mHandler.obtainMessage(LOGIN_CHAT_SERVER));
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        mLayoutLoading = (RelativeLayout) this.findViewById(R.id.loading);

        // After recreation the FragmentManager restores fragments under their tags. Looking them
        // up here lets setTabSelection show those fragments instead of adding duplicates.
        mDemandFragment = (DemandFragment) fragmentManager.findFragmentByTag(TAB_TAG_INDEX);
        mLawyerListFragment = (LawyerListFragment) fragmentManager.findFragmentByTag(TAB_TAG_LAWYER);
        mMessageFragment = (ChatMessageListFragment) fragmentManager.findFragmentByTag(TAB_TAG_MSG);
        mMeFragment = (MeFragment) fragmentManager.findFragmentByTag(TAB_TAG_ME);

        mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        // setup() is needed before addTab when the TabHost is found by id rather than provided by
        // a TabActivity.
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(this);

        //添加首页tab
        indexTableHolder = createAndBindTabHolder(R.string.tab_index, R.drawable.tab_index_icon, TAB_TAG_INDEX, false);
        //添加律师页tab
        lawyerTableHodler = createAndBindTabHolder(R.string.tab_lawyer, R.drawable.tab_lawyer_icon, TAB_TAG_LAWYER, false);
        //添加消息页tab
        msgTableHolder = createAndBindTabHolder(R.string.tab_message, R.drawable.tab_msg_icon, TAB_TAG_MSG, false);
        //添加我的页tab
        meTableHolder = createAndBindTabHolder(R.string.tab_me, R.drawable.tab_me_icon, TAB_TAG_ME, false);
    }

    /**
     * Inflates one tab indicator, fills in its label and icon, and registers it under tag. The
     * returned holder is kept so its badge views can be updated later, as ActionReceiver does for
     * the message tab.
     */
    private TabViewHolder createAndBindTabHolder(int label, int drawable, String tag, boolean tips) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_layout, null, false);
        TabViewHolder tabHolder = new TabViewHolder(tabView);

        tabHolder.setTipsVisible(tips);
        tabHolder.tabText.setText(getString(label));
        tabHolder.tabIcon.setImageResource(drawable);

        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabHolder.view).setContent(new TabContentFactory(this)));

        return tabHolder;
    }

    /**
     * 当前选中tab项
     *
     * @param position
     */
    public void setTabSelection(int position) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //隐藏所有Fragment
        hideFragments(transaction);
        // Each case adds the page's fragment on first use and shows it afterwards. The message and
        // me pages also refresh their content when shown again.
        switch (position) {
            case PAGE_INDEX:  //首页
                if (mDemandFragment == null) {
                    mDemandFragment = new DemandFragment();
                    transaction.add(R.id.real_content, mDemandFragment, TAB_TAG_INDEX);
                } else {
                    transaction.show(mDemandFragment);
                }
                break;
            case PAGE_LAWYER_INDEX:  //律师信息界面
                if (mLawyerListFragment == null) {
                    mLawyerListFragment = new LawyerListFragment();
                    transaction.add(R.id.real_content, mLawyerListFragment, TAB_TAG_LAWYER);
                } else {
                    transaction.show(mLawyerListFragment);
                }
                break;
            // Any position other than 0, 1 or 3 lands here. Position 3 still reaches the me page,
            // because a case label matches wherever it sits in the switch.
            case PAGE_MESSAGE_INDEX:  //消息页，其他值也显示消息页
            default:
                if (mMessageFragment == null) {
                    mMessageFragment = new ChatMessageListFragment();
                    transaction.add(R.id.real_content, mMessageFragment, TAB_TAG_MSG);

                    mMessageFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
                        @Override
                        public void onListItemClicked(EMConversation emConversation) {
                            //用户id
                            if (StringUtil.isDigits(emConversation.getUserName())) {
                                IndexActivity.this.startActivity(new Intent(IndexActivity.this, ChatActivity.class)
                                        .putExtra("userId", Integer.parseInt(emConversation.getUserName())));
                            } else {
                                //客服
                                IndexActivity.this.startActivity(new Intent(IndexActivity.this, ChatActivity.class)
                                        .putExtra("userId", -1));
                            }
                        }
                    });
                } else {
                    mMessageFragment.checkStatus();  //重新检查一次状态
                    transaction.show(mMessageFragment);
                }
                break;
            case PAGE_ME_INDEX:
                if (mMeFragment == null) {
                    mMeFragment = new MeFragment();
                    transaction.add(R.id.real_content, mMeFragment, TAB_TAG_ME);
                } else {
                    mMeFragment.loadMyUserInfo();  //重新读取一次用户信息内容
                    transaction.show(mMeFragment);
                }
                break;
        }

        // commitAllowingStateLoss lets this run without throwing even after the state has been
        // saved, such as when a broadcast triggers it. The change may then be lost on restore.
        transaction.commitAllowingStateLoss();

        // Keeps the tab strip in step when the switch came from a broadcast. If the tab changes,
        // TabHost calls onTabChanged, which runs setTabSelection once more and just shows the same
        // fragment again. That inner setCurrentTab sees the current index and does nothing, so the
        // recursion stops.
        mTabHost.setCurrentTab(position);
    }

    /**
     * Hides only the fragments that exist, so the page shown next is the only visible one in
     * R.id.real_content.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mMessageFragment != null) {
            transaction.hide(mMessageFragment);
        }
        if (mDemandFragment != null) {
            transaction.hide(mDemandFragment);
        }
        if (mLawyerListFragment != null) {
            transaction.hide(mLawyerListFragment);
        }
        if (mMeFragment != null) {
            transaction.hide(mMeFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current tab position under "index".
        outState.putInt("index", mTabHost.getCurrentTab());
    }

    @Override
    public void update(Observable observables, Object data) {
        if (observables instanceof ObservableEvents) {
            if (data instanceof Integer) {
                // Only Integer events are examined. STATE_INVALID closes this screen, and all
                // other values are ignored.
                switch ((int) data) {
                    case ObservableEvents.STATE_INVALID:  //收到-999事件时关闭当前页
                        this.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Maps the tab tag back to its page position. An unknown tag changes nothing.
        if (tabId.equals(TAB_TAG_INDEX)) {
            setTabSelection(PAGE_INDEX);
        } else if (tabId.equals(TAB_TAG_LAWYER)) {
            setTabSelection(PAGE_LAWYER_INDEX);
        } else if (tabId.equals(TAB_TAG_MSG)) {
            setTabSelection(PAGE_MESSAGE_INDEX);
        } else if (tabId.equals(TAB_TAG_ME)) {
            setTabSelection(PAGE_ME_INDEX);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        /**
         * 极光推送统计
         */
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 极光推送统计
         */
        JPushInterface.onResume(this);
    }

    //设置别名的异步回调
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 only logs. Code 6002 is retried after a minute if the network is connected
            // when the callback arrives. Every other code is dropped without a retry.
            switch (code) {
                case 0:
                    LogUtil.i("重置别名OK");
                    break;
                case 6002:
                    //设置超时的话，网络可用时一分钟后再次设置
                    if (CommonUtil.isNetworkConnected(getApplicationContext())) {
                        // Re-posts MSG_SET_ALIAS with the same alias after 60 000 ms (1000 * 60).
                        // The handler checks the token again first, and another 6002 result
                        // schedules a further retry.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
            }
        }
    };

    /**
     * Created with the activity instance, so it exists before onCreate posts to it. It runs its
     * messages on the thread that constructed the activity.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:   //1001表示用户必须登录成功后才走提交别名和tag备案
                    // An empty token means no logged-in user, so no alias is sent. msg.obj carries
                    // the user id that serves as the alias.
                    if (!StringUtil.isEmpty(UserPrefs.token)) {
                        LogUtil.i("重置别名：" + msg.obj);
                        JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(msg.obj), null, mAliasCallback);
                    }

                    break;
                case LOGIN_CHAT_SERVER:  //登录服务器聊天模块
                    if (!StringUtil.isEmpty(UserPrefs.token)) {
                        // Logs in with the user id as a string, e.g. id 15 becomes "15".
                        logonEaseChatServer(UserPrefs.getInstance().getLoginUserId() + "");
                    }
            }
        }
    };

    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (null == intent) return;

            String actionName = intent.getAction();
            if (actionName.equals("REFRESH_ME_FRAGMENG")) {
                if (null != mMeFragment) {
                    mMeFragment.loadMyUserInfo();
                }
            } else if (actionName.equals("SWITCH_TAB")) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    // Codes are 1-based: 1 to 4 select positions 0 to 3. A missing "code" reads as
                    // 0 and, like any other value, changes nothing.
                    int tabIndex = bundle.getInt("code");
                    switch (tabIndex) {
                        case 1:
                            setTabSelection(PAGE_INDEX);
                            break;
                        case 2:
                            setTabSelection(PAGE_LAWYER_INDEX);
                            break;
                        case 3:
                            setTabSelection(PAGE_MESSAGE_INDEX);
                            break;
                        case 4:
                            setTabSelection(PAGE_ME_INDEX);
                    }
                }
            } else if (actionName.equals("REFRESH_UNREAD_MESSAGE_TOTAL")) {
                int total = intent.getExtras().getInt("code");

                //更新消息列表fragment
                if (null != mMessageFragment) {
                    mMessageFragment.refresh();
                }

                // A positive total shows the badge with the count, e.g. 3 shows "3". Zero or a
                // negative value clears the text and removes the badge.
                if (total > 0) {
                    msgTableHolder.msgCountView.setVisibility(View.VISIBLE);
                    msgTableHolder.msgCountView.setText(String.valueOf(total));
                } else {
                    msgTableHolder.msgCountView.setText("");
                    msgTableHolder.msgCountView.setVisibility(View.GONE);
                }
            } else if (actionName.equals("INIT_JPUSH_ALIAS")) {
                // Repeats the alias registration from initData with the current login user id.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, UserPrefs.getInstance().getLoginUserId()));
            }
        }
    }
}
