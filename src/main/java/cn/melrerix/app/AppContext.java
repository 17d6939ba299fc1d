/*
 * Application subclass that sets up image caches, the cached login token and the chat SDK in the
 * app's main process only, while JPush starts in every process. The static appContext is assigned
 * in onCreate and read by UserPrefs and the notification code, so it stays null in other
 * processes. Incoming chat messages reach a listener that broadcasts the unread count without chat
 * rooms and, when the app is in the background, posts a notification that opens ChatActivity.
 */
package cn.melrerix.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;
import cn.melrerix.app.activity.ChatActivity;
import cn.melrerix.app.db.CourtSearchDao;
import cn.melrerix.app.util.AppImageLoader;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppContext extends MultiDexApplication {
    public static Context appContext;
    public static String[] provinceNames = null;
    public static Map<String, String[]> citiesByProvince = null;
    public static Map<String, String[]> districtsByCity = null;

    protected EMMessageListener messageListener = null;

    /**
     * Returns the name of the running process whose pid matches, or null when none matches; an
     * exception on one entry skips that entry.
     */
    private String getProcessName(int pId) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();

        while(i.hasNext()) {
            ActivityManager.RunningAppProcessInfo runningApplication = (ActivityManager.RunningAppProcessInfo)i.next();

            try {
                if(runningApplication.pid == pId) {
                    processName = runningApplication.processName;
                    return processName;
                }
            } catch (Exception e) {
                ;
            }
        }
        return processName;
    }

    /**
     * Chat-room unread messages are subtracted from the SDK total, so they are left out; e.g. 7
     * unread in total with 3 in chat rooms gives 4.
     */
    public int getUnreadCount() {
        int unread = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        int unread_chatRoom = 0;
        for(EMConversation emConversation : EMClient.getInstance().chatManager().getAllConversations().values())
        {
            if(emConversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                unread_chatRoom = unread_chatRoom + emConversation.getUnreadMsgCount();
            }
        }
        return unread - unread_chatRoom;
    }

    /**
     * Every intent uses request code 257, so with FLAG_UPDATE_CURRENT a newer notification
     * overwrites the userId extra of one still shown. It reads the static appContext, so it needs
     * onCreate to have run.
     */
    public PendingIntent createChatPendingIntent(int flags, int userServeId)
    {
        Intent intent = new Intent();
        intent.setClass(appContext, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userId", userServeId);
        return PendingIntent.getActivity(this, 257, intent, flags);
    }

    /**
     * Called once from onCreate, and only after EaseUI has initialized.
     */
    protected void registerMessageListener()
    {
        this.messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // The broadcast is sent only when no EaseUI screen is in front, and it carries the
                // total from getUnreadCount under "code".
                if (!EaseUI.getInstance().hasForegroundActivies()) {
                    Intent intent = new Intent("REFRESH_UNREAD_MESSAGE_TOTAL");
                    intent.putExtra("code", getUnreadCount());
                    sendBroadcast(intent);
                }

                for (EMMessage message : messages) {
                    // A notification is posted only while the app is in the background; all
                    // notifications use id 1500, so each one replaces the last and only the latest
                    // sender shows.
                    if (!CommonUtil.isAppForeground(appContext)) {
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
                        EaseUser user = CourtSearchDao.getInstance(appContext).getEaseChatUser(message.getUserName());
                        String noticeMsg = "法务通：您有一条新消息！";

                        // Falls back to the raw sender name when CourtSearchDao has no contact for
                        // it.
                        String title = message.getUserName();
                        if (user != null) {
                            title = user.getNickname();
                        }

                        // The sender name becomes the chat target id only when it is all digits,
                        // e.g. "1024" gives 1024 and "abc" gives -1.
                        builder.setContentText(noticeMsg)
                                .setContentIntent(createChatPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, StringUtil.isDigits(message.getUserName()) ? Integer.parseInt(message.getUserName()) : -1))
                                .setContentTitle(title)
                                .setAutoCancel(true)
                                .setTicker(noticeMsg).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setOngoing(false)
                                .setSmallIcon(R.drawable.ic_launcher);

                        Notification notice = builder.build();
                        notice.flags = Notification.FLAG_AUTO_CANCEL;
                        nm.notify(1500, builder.build());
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

        EMClient.getInstance().chatManager().addMessageListener(this.messageListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        // Runs before the process check below, so it executes in every process.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // Android creates an Application instance in each process of the app, and only the one
        // named after the package continues past this check.
        String processAppName = getProcessName(android.os.Process.myPid());
        if(processAppName == null || !processAppName.equalsIgnoreCase(this.getPackageName()))
        {
            return;
        }

        appContext = getApplicationContext();
        AppImageLoader.sharedInstance().initCache("/MelreRix/App/headpic");
        AppImageLoader.secondaryInstance().initCache("/MelreRix/App/otherpic");
        // UserPrefs reads through appContext, so this line must stay after that assignment.
        UserPrefs.token = UserPrefs.getInstance().getLoginUserToken();

        IWXAPI api = WXAPIFactory.createWXAPI(appContext, null);
        api.registerApp("");

        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);
        EMClient.getInstance().init(this, options);
        EMClient.getInstance().setDebugMode(false);
        // The listener and the profile provider are installed only when EaseUI init returns true.
        if(EaseUI.getInstance().init(this, options))
        {
            registerMessageListener();
            // Supplies the nickname and avatar for chat screens from CourtSearchDao, and returns
            // null when it has no entry.
            EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                @Override
                public EaseUser getUser(String username) {
                    EaseUser user = CourtSearchDao.getInstance(appContext).getEaseChatUser(username);
                    if(user != null) {
                        LogUtil.i("//////////////////+获取头像以及信息=》，nick="+user.getNickname()+""+user.getAvatar());
                    }
                    return user;
                }
            });

            LogUtil.i("/////////////////init success/");
        }
    }
}
