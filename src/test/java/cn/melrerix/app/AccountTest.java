/*
 * Robolectric tests of the account screens against the stub server: each test taps real views,
 * pumps the main looper until the HTTP answers land, and then checks toasts, dialogs, the stored
 * session and which activity was started next. The helpers at the bottom chain the screens
 * together: expect waits for the next started intent and consumes it, and start then launches it,
 * so screen changes must be expected in the order they happen. Failing backends are simulated with
 * answer(), held open only inside try-with-resources so that later tests see the normal server.
 */
package cn.melrerix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import cz.msebera.android.httpclient.Header;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melrerix.app.activity.AgreementActivity;
import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.ForgotPasswordActivity;
import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.activity.RegisterActivity;
import cn.melrerix.app.activity.SettingActivity;
import cn.melrerix.app.activity.WXBindMobileActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.constant.ApiConstants;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs A1-A5: log on, register, forgot/change password, WeChat logon, log out. */
public class AccountTest extends AppTest {

    @Test
    public void logOnFromMeTab() {
        // Registration goes straight through the API, so the Me tab still shows the logged-out
        // placeholder before the tap.
        int id = register("13700000001", "secret1");
        IndexActivity index = meTab();
        TextView name = (TextView) index.findViewById(R.id.tvUserName);
        assertEquals("登录/注册", name.getText().toString());

        index.findViewById(R.id.ivBackground).performClick();
        // Tapping the header while logged out starts LogonActivity; its intent is relaunched here
        // so the test drives the real screen.
        LogonActivity logon = start(LogonActivity.class, expect(index, LogonActivity.class));
        fill(logon, R.id.editUserName, "13700000001");
        fill(logon, R.id.editPassword, "secret1");
        logon.findViewById(R.id.btnLogon).performClick();
        // A fresh account has authentication -1, so a successful logon shows the 立即认证 prompt
        // instead of just closing.
        System.out.println("A1 logon shows dialog: " + texts(waitForDialog("立即认证").getWindow().getDecorView()));
        assertEquals(id, UserPrefs.getInstance().getLoginUserId());
        assertEquals(-1, UserPrefs.getInstance().getLoginAuthentication());
        assertTrue(UserPrefs.token.length() > 0);
        // The name label is refreshed after the answer arrives, so the test waits for it rather
        // than asserting at once.
        waitFor(() -> name.getText().toString().equals("13700000001"));
        System.out.println("A1 Me tab shows:\n" + texts(index.findViewById(R.id.scroll_view)));
    }

    @Test
    public void logOnChecksAndWrongPassword() {
        register("13700000002", "secret2");
        LogonActivity logon = start(LogonActivity.class);
        // Each case is phone, password and expected toast: the empty phone, the bad prefix and the
        // blank password fail on local checks, and a single space counts as no password; the
        // unknown phone and the wrong password come back from the server.
        String[][] cases = {{"", "x", "请输入手机号"}, {"12700000002", "x", "手机号格式不正确"},
                {"13700009999", "secret2", "用户名或密码错误"}, {"13700000002", " ", "请输入密码"},
                {"13700000002", "wrong", "用户名或密码错误"}};
        for (String[] c : cases) {
            fill(logon, R.id.editUserName, c[0]);
            fill(logon, R.id.editPassword, c[1]);
            logon.findViewById(R.id.btnLogon).performClick();
            waitForToast(c[2]);
        }
        // After the loop the phone field still holds 13700000002; with no active network the toast
        // appears synchronously, before any request, so no wait is needed and the token stays
        // empty.
        noNetwork();
        fill(logon, R.id.editPassword, "secret2");
        logon.findViewById(R.id.btnLogon).performClick();
        assertEquals("网络连接失败，请检查网络", lastToast());
        assertEquals("", UserPrefs.token);
    }

    @Test
    public void registerThenAuthenticate() {
        LogonActivity logon = start(LogonActivity.class);
        logon.findViewById(R.id.btnRegister).performClick();
        RegisterActivity reg = start(RegisterActivity.class, expect(logon, RegisterActivity.class));
        fill(reg, R.id.editUserName, "13700000010");
        TextView send = (TextView) reg.findViewById(R.id.btnSendVerificationCode);
        send.performClick();
        // The send button turns into a countdown once the code request succeeds.
        waitFor(() -> send.getText().toString().endsWith("秒后可重新发送"));
        System.out.println("A2 send button shows: " + send.getText());
        // While it counts down, the button is not clickable, so the code cannot be requested
        // again.
        assertTrue(!send.isClickable());
        // The code is read from what the stub server recorded for this phone.
        fill(reg, R.id.editVerification, server.lastSmsCode("13700000010"));
        fill(reg, R.id.editPassword, "pass10");
        reg.findViewById(R.id.btnOK).performClick();
        AlertDialog prompt = waitForDialog("立即认证");
        System.out.println("A2 register shows: " + texts(prompt.getWindow().getDecorView()));
        assertEquals(server.userIdByPhone("13700000010"), UserPrefs.getInstance().getLoginUserId());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The prompt's positive button opens AuthenticationActivity from the register screen.
        expect(reg, AuthenticationActivity.class);
    }

    @Test
    public void registerChecks() {
        register("13700000011", "pass11");
        RegisterActivity reg = start(RegisterActivity.class);
        fill(reg, R.id.editUserName, "13700000011");
        reg.findViewById(R.id.btnSendVerificationCode).performClick();
        // An already registered phone is refused at the send-code step.
        waitForToast("该手机号已注册");
        fill(reg, R.id.editUserName, "13700000012");
        reg.findViewById(R.id.btnOK).performClick();
        // An empty code is caught locally, so the toast is there without waiting.
        assertEquals("请输入验证码", lastToast());
        fill(reg, R.id.editVerification, "000000");
        fill(reg, R.id.editPassword, "pass12");
        reg.findViewById(R.id.btnOK).performClick();
        waitForToast("验证码错误");
        // With the wrong code still filled in, the registered phone is reported rather than the
        // code, so that check comes first.
        fill(reg, R.id.editUserName, "13700000011");
        reg.findViewById(R.id.btnOK).performClick();
        waitForToast("该手机号已注册");
        reg.findViewById(R.id.btnAgreement).performClick();
        AgreementActivity agreement = start(AgreementActivity.class, expect(reg, AgreementActivity.class));
        System.out.println("A2 agreement shows:\n" + texts(agreement.getWindow().getDecorView()));
    }

    @Test
    public void forgotPasswordThenLogOnWithTheNewOne() {
        register("13700000020", "old20");
        LogonActivity logon = start(LogonActivity.class);
        logon.findViewById(R.id.btn_forget_password).performClick();
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, expect(logon, ForgotPasswordActivity.class));
        // A phone the server does not know cannot request a reset code.
        fill(forgot, R.id.editUserName, "13700009998");
        forgot.findViewById(R.id.btnSendVerificationCode).performClick();
        waitForToast("该手机号未注册，无法获取验证码");
        fill(forgot, R.id.editUserName, "13700000020");
        forgot.findViewById(R.id.btnOK).performClick();
        assertEquals("请输入验证码", lastToast());
        TextView send = (TextView) forgot.findViewById(R.id.btnSendVerificationCode);
        send.performClick();
        // Waiting for the countdown makes sure the code was sent before lastSmsCode reads it.
        waitFor(() -> send.getText().toString().endsWith("秒后可重新发送"));
        fill(forgot, R.id.editPassword, "new20");
        fill(forgot, R.id.editVerification, "000000");
        forgot.findViewById(R.id.btnOK).performClick();
        waitForToast("验证码错误");
        fill(forgot, R.id.editVerification, server.lastSmsCode("13700000020"));
        System.out.println("A3 forgot-password screen shows:\n" + texts(forgot.getWindow().getDecorView()));
        forgot.findViewById(R.id.btnOK).performClick();
        // A successful reset returns to a new LogonActivity, where only the new password works.
        LogonActivity again = start(LogonActivity.class, expect(forgot, LogonActivity.class));
        fill(again, R.id.editUserName, "13700000020");
        fill(again, R.id.editPassword, "old20");
        again.findViewById(R.id.btnLogon).performClick();
        waitForToast("用户名或密码错误");
        fill(again, R.id.editPassword, "new20");
        again.findViewById(R.id.btnLogon).performClick();
        waitFor(() -> !UserPrefs.token.isEmpty());

        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.btnUpdatePassword).performClick();
        ForgotPasswordActivity change = start(ForgotPasswordActivity.class, expect(settings, ForgotPasswordActivity.class));
        // Settings reuses ForgotPasswordActivity for a password change, told apart here by its
        // title.
        assertEquals("修改密码", ((TextView) change.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void weChatLogonBindsAPhoneThenLogsOnDirectly() {
        LogonActivity logon = start(LogonActivity.class);
        logon.findViewById(R.id.btnWeChat).performClick();
        // The stub server answers the WeChat token and profile calls, so the flow reaches the
        // union logon, which reports this identity as unbound.
        start(WXEntryActivity.class, expect(logon, WXEntryActivity.class));
        // The bind intent is looked up through the logon screen's shadow even though
        // WXEntryActivity started it; the test relies on one started-activity queue for the whole
        // app.
        Intent bindIntent = expect(logon, WXBindMobileActivity.class);
        System.out.println("A4 bind extras: " + bindIntent.getExtras());
        WXBindMobileActivity bind = start(WXBindMobileActivity.class, bindIntent);
        fill(bind, R.id.editUserName, "13700000030");
        bind.findViewById(R.id.btnSendVerificationCode).performClick();
        // Sending the code is asynchronous, so the test waits until the server has one for this
        // phone.
        waitFor(() -> server.lastSmsCode("13700000030") != null);
        fill(bind, R.id.editVerification, server.lastSmsCode("13700000030"));
        System.out.println("A4 bind screen shows:\n" + texts(bind.getWindow().getDecorView()));
        bind.findViewById(R.id.btnOK).performClick();
        waitFor(() -> !UserPrefs.token.isEmpty());
        assertEquals(server.userIdByPhone("13700000030"), UserPrefs.getInstance().getLoginUserId());
        // A successful bind stores the session and finishes the bind screen.
        assertTrue(bind.isFinishing());

        // The same intent carries the same WeChat identity, so binding it to a second phone is
        // refused.
        WXBindMobileActivity other = start(WXBindMobileActivity.class, bindIntent);
        fill(other, R.id.editUserName, "13700000031");
        other.findViewById(R.id.btnSendVerificationCode).performClick();
        waitFor(() -> server.lastSmsCode("13700000031") != null);
        fill(other, R.id.editVerification, server.lastSmsCode("13700000031"));
        other.findViewById(R.id.btnOK).performClick();
        waitForToast("该账号已经绑定过");

        // Once logged out again, a second WeChat logon finds the bound identity and logs in as the
        // first phone's user without the bind screen.
        resetSession();
        LogonActivity second = start(LogonActivity.class);
        second.findViewById(R.id.btnWeChat).performClick();
        start(WXEntryActivity.class, expect(second, WXEntryActivity.class));
        waitFor(() -> !UserPrefs.token.isEmpty());
        assertEquals(server.userIdByPhone("13700000030"), UserPrefs.getInstance().getLoginUserId());
    }

    @Test
    public void logOutFromSettings() {
        register("13700000040", "pass40");
        logon("13700000040", "pass40");
        IndexActivity index = meTab();
        TextView name = (TextView) index.findViewById(R.id.tvUserName);
        waitFor(() -> name.getText().toString().equals("13700000040"));
        index.findViewById(R.id.btnSetting).performClick();
        SettingActivity settings = start(SettingActivity.class, expect(index, SettingActivity.class));
        System.out.println("A5 settings show:\n" + texts(settings.getWindow().getDecorView()));
        settings.findViewById(R.id.btnLogout).performClick();
        // Logging out returns the Me tab to its placeholder, clears the stored token and the chat
        // user, and closes settings.
        waitFor(() -> name.getText().toString().equals("登录/注册"));
        assertEquals("", UserPrefs.getInstance().getLoginUserToken());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void registerNeedsTheAgreementAndSaysWhenTheServerFails() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        fill(reg, R.id.editUserName, "13700000050");
        fill(reg, R.id.editVerification, "123456");
        fill(reg, R.id.editPassword, "pass50");
        CheckBox agree = (CheckBox) reg.findViewById(R.id.checkBoxAgreement);
        // With the box unchecked, the click is refused locally, before any request.
        agree.setChecked(false);
        reg.findViewById(R.id.btnOK).performClick();
        assertEquals("请阅读并同意《用户协议》", lastToast());
        agree.setChecked(true);
        // A 500 with no body from the register path must end in the generic failure toast.
        try (AutoCloseable failing = answer("user/register", 500, "")) {
            failureShown(reg.findViewById(R.id.btnOK));
        }
    }

    @Test
    public void answersOtherThanSuccessHideLoadingAndSaySo() throws Exception {
        register("13700000051", "pass51");
        // A well-formed status whose message is not "success"; each screen must treat it as a
        // failure.
        String busy = "{\"Status\":{\"StatusCode\":\"100000000\",\"StatusMessage\":\"busy\"}}";
        LogonActivity logon = start(LogonActivity.class);
        fill(logon, R.id.editUserName, "13700000051");
        fill(logon, R.id.editPassword, "pass51");
        try (AutoCloseable failing = answer("user/logon", 200, busy)) {
            failureShown(logon.findViewById(R.id.btnLogon));
        }
        // The refused logon left no token behind.
        assertEquals("", UserPrefs.token);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        fill(forgot, R.id.editUserName, "13700000051");
        fill(forgot, R.id.editVerification, "123456");
        fill(forgot, R.id.editPassword, "new51");
        try (AutoCloseable failing = answer("user/forgotPassword", 200, busy)) {
            failureShown(forgot.findViewById(R.id.btnOK));
        }
        WXBindMobileActivity bind = start(WXBindMobileActivity.class);
        fill(bind, R.id.editUserName, "13700000052");
        fill(bind, R.id.editVerification, "123456");
        try (AutoCloseable failing = answer("user/bindOauthUserLogon", 200, busy)) {
            failureShown(bind.findViewById(R.id.btnOK));
        }
        // The bind screen stays open after a failed bind.
        assertFalse(bind.isFinishing());
    }

    /** Taps the button, waits until the loading dialog it shows is gone and checks the generic failure toast. */
    private static void failureShown(View button) {
        // Cleared first so that an earlier toast cannot satisfy the check.
        ShadowToast.reset();
        button.performClick();
        // The latest dialog is the loading dialog the click opened; the toast is checked only once
        // it is hidden.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("未知错误，请稍后重试", lastToast());
    }

    @Test
    public void afterLogOutRequestsCarryNoCredentialAndAMissingPictureFails() {
        int id = register("13700000041", "pass41");
        logon("13700000041", "pass41");
        // While logged on, the same request succeeds, which the call helper asserts.
        call(h -> ApiProvider.getUserApi().getUserInfo(id, h));
        String[] answer = new String[1];
        // Uploading a file that does not exist fails with code 0 and an empty body, giving exactly
        // "failure 0 ".
        ApiProvider.getUploadApi().uploadImage(2, "/sdcard/DCIM/deleted.jpg", "face.jpg", recorder(answer));
        waitFor(() -> answer[0] != null);
        assertEquals("failure 0 ", answer[0]);

        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.btnLogout).performClick();
        answer[0] = null;
        // After logging out, the request carries no credential; the server still answers 200, but
        // the handler reports a failure whose body holds 108100000.
        ApiProvider.getUserApi().getUserInfo(id, recorder(answer));
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].startsWith("failure 200 ") && answer[0].contains("108100000"));
    }

    @Test
    public void weChatLogonEndsPlainlyOnAnswersWithoutABody() throws Exception {
        // A 204 without a body at the token step leaves nothing to parse, so WXEntryActivity ends
        // with the generic toast and closes.
        try (AutoCloseable noToken = answer("/sns/oauth2/access_token", 204, "")) {
            WXEntryActivity entry = weChat();
            waitFor(entry::isFinishing);
            assertEquals("未知错误，请稍后重试", lastToast());
        }
        // An empty 200 from the union logon lands in the timeout branch of WXEntryActivity's
        // failure handler instead.
        try (AutoCloseable emptyLogon = answer(ApiConstants.UNION_LOGON_PATH, 200, "")) {
            WXEntryActivity entry = weChat();
            waitForToast("加载超时");
            assertTrue(entry.isFinishing());
        }
        String[] answer = new String[1];
        // The refresh call hands the body to onSuccess unchanged.
        try (AutoCloseable refreshed = answer("/sns/oauth2/refresh_token", 200, "{\"access_token\":\"fresh\"}")) {
            ApiProvider.getWeChatApi().refreshAccessToken("wx-app", "refresh-1", recorder(answer));
            waitFor(() -> answer[0] != null);
        }
        assertEquals("success 200 {\"access_token\":\"fresh\"}", answer[0]);
    }

    private static WXEntryActivity weChat() {
        LogonActivity logon = start(LogonActivity.class);
        logon.findViewById(R.id.btnWeChat).performClick();
        return start(WXEntryActivity.class, expect(logon, WXEntryActivity.class));
    }

    /** A handler that writes "success|failure code body" into answer[0]. */
    private static ResponseHandler<String> recorder(String[] answer) {
        return new ResponseHandler<String>() {
            @Override
            public void onSuccess(String content, Header[] headers, int code) {
                answer[0] = "success " + code + " " + content;
            }

            @Override
            public void onFailure(String content, Header[] headers, int code) {
                answer[0] = "failure " + code + " " + content;
            }
        };
    }

    /**
     * Selecting the Me tab by its tag and then idling the looper lets the tab's content finish
     * setting up before it is read.
     */
    static IndexActivity meTab() {
        IndexActivity index = start(IndexActivity.class);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_me");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    static Intent expect(android.app.Activity from, Class<?> type) {
        // The start may come from an asynchronous answer, so the helper waits for it; nextStarted
        // then removes it from the queue, so each intent can be expected only once.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static AlertDialog waitForDialog(String text) {
        // Matches the newest alert dialog only while it is showing and contains the text, so an
        // older or dismissed prompt does not count.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void fill(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void noNetwork() {
        // Reporting no active network makes the app take its offline path.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }
}
