/*
 * Exercises chat from the app's side: conversations and unread counts, the chat screen's peer
 * lookup and sending, notifications and the tab badge while the app is in the background, and the
 * push alias across logon, logout and register. Test users are created once, in static fields
 * shared by every test in the class. Each test then resets the push alias and stores the first
 * peer's name in the local chat-user table. Incoming messages are simulated by sending through the
 * chat client with the peer as sender, and `foreground` sets which task the system reports on top,
 * which decides whether a notification is raised.
 */
package cn.melrerix.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.ChatActivity;
import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.activity.LawyerDetailActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.activity.RegisterActivity;
import cn.melrerix.app.activity.SettingActivity;
import cn.melrerix.app.db.CourtSearchDao;

import static cn.melrerix.app.LawyerTest.PW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1-J4: the conversation list, the chat screen, a new-message notification with the unread badge, and push. */
public class ChatTest extends AppTest {
    private static final String ME = "13400000201";
    private static int meId, peerId, newPeerId;

    @Before
    public void users() {
        // Cleared before each test so a test that waits for an alias sees only one set during that
        // test.
        JPushInterface.alias = null;
        // A zero `meId` means no user has been created yet; the guard makes the three
        // registrations happen once.
        if (meId == 0) {
            meId = LawyerTest.lawyer(ME, "许嘉言", "姑苏区", 2016, "101");
            peerId = LawyerTest.lawyer("13400000202", "韩雪", "姑苏区", 2011, "101");
            newPeerId = LawyerTest.lawyer("13400000205", "宋佳", "姑苏区", 2013, "104");
        }
        // The app chatted with this peer before, so it holds the peer's name.
        CourtSearchDao.getInstance(AppContext.appContext).saveEaseChatUser(String.valueOf(peerId), "韩雪", "");
    }

    @Test
    public void conversationListShowsUnreadAndOpensChat() {
        logon(ME, PW);
        foreground(true);
        IndexActivity index = start(IndexActivity.class);
        View tab = messageTab(index);
        // The empty-list text confirms that nothing is in the conversation list before a message
        // arrives.
        assertTrue(texts(tab).contains("暂无聊天记录"));

        receive("您好，想咨询一份合同");
        // The row text is the peer's name, then the unread count 1, taken from the name stored in
        // `@Before`.
        waitFor(() -> texts(tab).contains("韩雪\n1\n"));
        System.out.println("J1 message tab after a message:\n" + texts(tab));
        ListView rows = find(tab, ListView.class);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent toChat = nextStarted(index);
        assertEquals(peerId, toChat.getIntExtra("userId", 0));
        ChatActivity chat = start(ChatActivity.class, toChat);
        assertTrue(texts(chat.getWindow().getDecorView()).startsWith("韩雪\n您好，想咨询一份合同\n"));
        // Opening the conversation marks its messages read, so the client's unread total drops to
        // zero.
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMsgsCount());
    }

    @Test
    public void conversationListGates() {
        IndexActivity anonymous = start(IndexActivity.class);
        messageTab(anonymous);
        Intent toLogon = nextStarted(anonymous);
        assertEquals(LogonActivity.class.getName(), toLogon.getComponent().getClassName());
        // Cancelling the logon screen must send the tab host back to the index tab.
        Shadows.shadowOf(anonymous).receiveResult(toLogon, Activity.RESULT_CANCELED, null);
        waitFor(() -> "tag_index".equals(((TabHost) anonymous.findViewById(android.R.id.tabhost)).getCurrentTabTag()));

        register("13400000203", PW);
        logon("13400000203", PW);
        IndexActivity client = start(IndexActivity.class);
        messageTab(client);
        // A logged-on client who is not a lawyer is sent to authentication and is never signed
        // into chat.
        assertEquals(AuthenticationActivity.class.getName(), nextStarted(client).getComponent().getClassName());
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void chatLooksUpPeerThenSends() {
        logon(ME, PW);
        foreground(true);
        // No cached name exists for the new peer, so the chat screen has to fetch it before
        // showing the title.
        assertNull(CourtSearchDao.getInstance(AppContext.appContext).getEaseChatUser("" + newPeerId));
        LawyerDetailActivity detail = LawyerTest.openDetail(newPeerId);
        detail.findViewById(R.id.btnMessage).performClick();
        ChatActivity chat = start(ChatActivity.class, nextStarted(detail));
        View screen = chat.getWindow().getDecorView();
        waitFor(() -> texts(screen).startsWith("宋佳\n"));
        assertEquals("宋佳", CourtSearchDao.getInstance(AppContext.appContext).getEaseChatUser("" + newPeerId).getNickname());

        find(screen, EditText.class).setText("请把合同发我看看");
        // The send button is found by its label among the touchable views, and each "发送" button is
        // clicked.
        for (View v : screen.getTouchables()) if (v instanceof Button && "发送".equals(((Button) v).getText().toString())) v.performClick();
        EMClient.getInstance().chatManager().sendMessage(new EMMessage("" + newPeerId, "" + meId, "好的，稍后发您"));
        waitFor(() -> texts(screen).contains("请把合同发我看看\n好的，稍后发您\n"));
        System.out.println("J2 chat screen shows:\n" + texts(screen));

        // With an invalid token, the cached peer must still show its name from the local table
        // without needing the server.
        UserPrefs.token = "expired";
        ChatActivity cached = start(ChatActivity.class, new Intent().putExtra("userId", newPeerId));
        waitFor(() -> texts(cached.getWindow().getDecorView()).startsWith("宋佳\n"));
        ChatActivity unknown = start(ChatActivity.class, new Intent().putExtra("userId", meId + 999));
        // An unknown user id leaves the loading dialog closed and the message container empty.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ViewGroup) unknown.findViewById(R.id.container)).getChildCount());
        // User id -1 is shown as "admin" directly.
        ChatActivity admin = start(ChatActivity.class, new Intent().putExtra("userId", -1));
        assertTrue(texts(admin.getWindow().getDecorView()).startsWith("admin\n"));
    }

    @Test
    public void chatOpenedAgainForAnotherPeerShowsThatPeer() {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", peerId)).setup();
        View screen = controller.get().getWindow().getDecorView();
        assertTrue(texts(screen).startsWith("韩雪\n"));
        // Delivering a new intent to the same activity has to switch the screen to the new peer.
        controller.newIntent(new Intent().putExtra("userId", -1));
        waitFor(() -> !texts(screen).startsWith("韩雪\n"));
        assertTrue(texts(screen).startsWith("admin\n"));
    }

    @Test
    public void backgroundMessageRaisesNotificationAndBadge() {
        logon(ME, PW);
        IndexActivity index = start(IndexActivity.class);
        TextView badge = messageBadge(index);
        // With the launcher reported on top, incoming messages raise notifications, and the badge
        // counts them: 2 after two messages.
        foreground(false);
        receive("明天上午开庭，请准时到");
        receive("材料已经准备好了");
        waitFor(() -> "2".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Every message is posted under notification id 1500, so each new one replaces the
        // previous one and the latest sender is read from it.
        Notification n = Shadows.shadowOf(notifications()).getNotification(1500);
        assertEquals("韩雪", Shadows.shadowOf(n).getContentTitle().toString());
        assertEquals("法务通：您有一条新消息！", Shadows.shadowOf(n).getContentText().toString());
        System.out.println("J3 notification: " + Shadows.shadowOf(n).getContentTitle() + " / " + Shadows.shadowOf(n).getContentText()
                + "; message tab badge: " + badge.getText());
        // The saved intent of the first notification is kept so the chat can be opened from it
        // later.
        Intent tap = new Intent(Shadows.shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(peerId, tap.getIntExtra("userId", 0));
        EMClient.getInstance().chatManager().sendMessage(new EMMessage(String.valueOf(newPeerId), String.valueOf(meId), "我是宋佳"));
        waitFor(() -> "3".equals(badge.getText().toString()));
        n = Shadows.shadowOf(notifications()).getNotification(1500);
        assertEquals(newPeerId, Shadows.shadowOf(n.contentIntent).getSavedIntent().getIntExtra("userId", 0));
        EMClient.getInstance().chatManager().sendMessage(new EMMessage("admin", String.valueOf(meId), "客服：您好"));
        waitFor(() -> "4".equals(badge.getText().toString()));
        n = Shadows.shadowOf(notifications()).getNotification(1500);
        // The admin account maps to user id -1 in the notification intent, matching what the chat
        // screen uses for "admin".
        assertEquals(-1, Shadows.shadowOf(n.contentIntent).getSavedIntent().getIntExtra("userId", 0));

        foreground(true);
        ChatActivity chat = start(ChatActivity.class, tap);
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("材料已经准备好了"));
        receive("到了请给我电话");
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("到了请给我电话"));
        // A message arriving while its chat is open and the app is on top leaves the badge at 4.
        assertEquals("4", badge.getText().toString());
    }

    @Test
    public void pushAliasAfterLogonAndRegisterClearedOnLogout() {
        IndexActivity index = start(IndexActivity.class);
        logon(ME, PW);
        // Logon alone must set the push alias to the user's numeric id.
        waitFor(() -> String.valueOf(meId).equals(JPushInterface.alias));

        foreground(false);
        receive("您好");
        waitFor(() -> Shadows.shadowOf(notifications()).getAllNotifications().size() == 1);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_me");
        waitFor(() -> index.getSupportFragmentManager().findFragmentByTag("tag_me") != null);
        index.getSupportFragmentManager().findFragmentByTag("tag_me").getView().findViewById(R.id.btnSetting).performClick();
        SettingActivity setting = start(SettingActivity.class, nextStarted(index));
        setting.findViewById(R.id.btnLogout).performClick();
        // Logout must cancel the notification raised above, clear the saved token and sign out of
        // chat.
        assertEquals(0, Shadows.shadowOf(notifications()).getAllNotifications().size());
        assertEquals("", UserPrefs.getInstance().getLoginUserToken());
        assertNull(EMClient.getInstance().getCurrentUser());

        RegisterActivity register = start(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.editUserName)).setText("13400000204");
        register.findViewById(R.id.btnSendVerificationCode).performClick();
        waitFor(() -> server.lastSmsCode("13400000204") != null);
        ((EditText) register.findViewById(R.id.editVerification)).setText(server.lastSmsCode("13400000204"));
        ((EditText) register.findViewById(R.id.editPassword)).setText(PW);
        register.findViewById(R.id.btnOK).performClick();
        // Registering also logs the new user on, so the alias becomes the id the server assigned
        // to that phone number.
        waitFor(() -> String.valueOf(server.userIdByPhone("13400000204")).equals(JPushInterface.alias));
        System.out.println("J4 push alias after registering 13400000204: " + JPushInterface.alias);
    }

    private static void receive(String text) {
        // Simulates an incoming message from the first peer to the current user.
        EMClient.getInstance().chatManager().sendMessage(new EMMessage(String.valueOf(peerId), String.valueOf(meId), text));
    }

    /** What the system reports as the top task: this app's IndexActivity, or the launcher. */
    private static void foreground(boolean app) {
        // A single task whose top activity is either the app's index screen or the launcher; this
        // list replaces what the system reports.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = app ? new ComponentName(AppContext.appContext, IndexActivity.class)
                : new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        Shadows.shadowOf((ActivityManager) AppContext.appContext.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppContext.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static View messageTab(IndexActivity index) {
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_message");
        // Both the fragment and its view must exist, since the tab's fragment is attached
        // asynchronously after the tab switch.
        waitFor(() -> index.getSupportFragmentManager().findFragmentByTag("tag_message") != null
                && index.getSupportFragmentManager().findFragmentByTag("tag_message").getView() != null);
        return index.getSupportFragmentManager().findFragmentByTag("tag_message").getView();
    }

    /** The unread count on the message tab's indicator (every tab indicator has a tv_msg_count). */
    private static TextView messageBadge(IndexActivity index) {
        ArrayList<View> labels = new ArrayList<>();
        // The tab label is found by its text, and each ancestor is then checked until one contains
        // the count view. That ancestor is this tab's indicator, because a count view inside
        // another tab's indicator is never an ancestor of this label.
        index.findViewById(android.R.id.tabhost).findViewsWithText(labels, index.getString(R.string.tab_message), View.FIND_VIEWS_WITH_TEXT);
        View tab = labels.get(0);
        while (tab.findViewById(R.id.tv_msg_count) == null) tab = (View) tab.getParent();
        return (TextView) tab.findViewById(R.id.tv_msg_count);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof test sits in the loop condition, so a non-group view skips the loop and
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
