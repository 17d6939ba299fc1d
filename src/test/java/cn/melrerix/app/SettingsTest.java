/*
 * Robolectric tests that drive the settings, about, contact-us and feedback screens and the update
 * check through their real activities. Most screens are reached from IndexActivity's Me tab
 * through openFromMe, which clicks a button, waits for the started Intent, checks its class and
 * starts that activity. Accounts come from register and logon against the shared test server. The
 * update tests set the version that server offers, and the @After method resets it. They also run
 * a local HttpServer for the apk, held back by a CountDownLatch so the progress dialog can be
 * checked while the download is pending.
 */
package cn.melrerix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import cn.melrerix.app.activity.AboutUsActivity;
import cn.melrerix.app.activity.ContactUsActivity;
import cn.melrerix.app.activity.FeedbackActivity;
import cn.melrerix.app.activity.ForgotPasswordActivity;
import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.activity.SettingActivity;
import cn.melrerix.app.widget.UpgradeProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** K1-K5: settings, about, contact us, feedback and the update check. */
public class SettingsTest extends AppTest {
    /**
     * The three account-only buttons on the settings screen. The first test expects all of them
     * GONE while logged out and VISIBLE while logged on.
     */
    private static final int[] ACCOUNT_BUTTONS = {R.id.btnAuthentication, R.id.btnUpdatePassword, R.id.btnLogout};

    /**
     * Runs after each test and sets the offered version back to code 1 with no download. A later
     * test that starts IndexActivity then gets no update dialog from a version left behind by the
     * update tests.
     */
    @After
    public void noNewerVersion() {
        server.setVersion(1, "1.0", "", "", false);
    }

    @Test
    public void settingsAccountButtonsOnlyWhenLoggedOnChangePasswordLogout() {
        // Logged out: settings is reached from the Me tab before any account exists.
        SettingActivity settings = openFromMe(SettingActivity.class, R.id.btnSetting);
        System.out.println("K1 settings logged out show:\n" + texts(settings.getWindow().getDecorView()));
        for (int id : ACCOUNT_BUTTONS) assertEquals(View.GONE, settings.findViewById(id).getVisibility());

        // Registering and logging on means the same screen, opened fresh, must now show the
        // account buttons.
        register("13200000011", "old111");
        logon("13200000011", "old111");
        settings = openFromMe(SettingActivity.class, R.id.btnSetting);
        System.out.println("K1 settings logged on show:\n" + texts(settings.getWindow().getDecorView()));
        for (int id : ACCOUNT_BUTTONS) assertEquals(View.VISIBLE, settings.findViewById(id).getVisibility());

        // The change-password button opens ForgotPasswordActivity, which must carry the
        // change-password title here.
        settings.findViewById(R.id.btnUpdatePassword).performClick();
        ForgotPasswordActivity change = start(ForgotPasswordActivity.class, next(settings, ForgotPasswordActivity.class));
        assertEquals("修改密码", text(change, R.id.tvTitle));
        fill(change, R.id.editUserName, "13200000011");
        // The button label is read before the click, so a changed label proves the code request
        // was answered. Only then does the server hold an SMS code that lastSmsCode can read back.
        String send = text(change, R.id.btnSendVerificationCode);
        change.findViewById(R.id.btnSendVerificationCode).performClick();
        waitFor(() -> !send.equals(text(change, R.id.btnSendVerificationCode)));
        fill(change, R.id.editVerification, server.lastSmsCode("13200000011"));
        fill(change, R.id.editPassword, "new111");
        // A successful change starts LogonActivity and finishes the change screen. Logging on with
        // the new password must then yield a non-empty token.
        change.findViewById(R.id.btnOK).performClick();
        LogonActivity logon = start(LogonActivity.class, next(change, LogonActivity.class));
        assertTrue(change.isFinishing());
        fill(logon, R.id.editUserName, "13200000011");
        fill(logon, R.id.editPassword, "new111");
        logon.findViewById(R.id.btnLogon).performClick();
        waitFor(() -> !UserPrefs.token.isEmpty());

        // Logging out from a freshly opened settings screen and opening it again must hide all
        // three buttons once more.
        settings = openFromMe(SettingActivity.class, R.id.btnSetting);
        settings.findViewById(R.id.btnLogout).performClick();
        settings = openFromMe(SettingActivity.class, R.id.btnSetting);
        for (int id : ACCOUNT_BUTTONS) assertEquals(View.GONE, settings.findViewById(id).getVisibility());
    }

    @Test
    public void aboutShowsVersion() {
        AboutUsActivity about = openFromMe(AboutUsActivity.class, R.id.btnAbout);
        System.out.println("K2 about shows:\n" + texts(about.getWindow().getDecorView()));
        // The version label is a v prefix on the three-part version name.
        assertEquals("v1.0.0", text(about, R.id.tvVersion));
    }

    @Test
    public void contactUsOffersMailApps() {
        ContactUsActivity contact = openFromMe(ContactUsActivity.class, R.id.btnContact);
        System.out.println("K3 contact us shows:\n" + texts(contact.getWindow().getDecorView()));
        // Tapping the address must start a chooser rather than a mail app. The chooser's title and
        // the wrapped SENDTO intent with its mailto URI are then checked in turn.
        contact.findViewById(R.id.tvEmail).performClick();
        Intent chooser = nextStarted(contact);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("请选择邮件类应用", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@mail.example", mail.getDataString());
    }

    @Test
    public void feedbackNeedsLogonChecksThenIsSent() {
        IndexActivity index = meTab();
        // While logged out, the feedback button leads to LogonActivity instead of
        // FeedbackActivity.
        index.findViewById(R.id.btnFeedback).performClick();
        assertEquals(LogonActivity.class.getName(), nextStarted(index).getComponent().getClassName());

        register("13200000012", "pass1234");
        logon("13200000012", "pass1234");
        FeedbackActivity feedback = openFromMe(FeedbackActivity.class, R.id.btnFeedback);
        // Each case is email, content and expected toast. A malformed email fails even with
        // content present, and a valid email with empty content fails on the content.
        String[][] cases = {{"not-an-email", "好用", "请输入正确的邮箱地址~"}, {"me@example.com", "", "请输入想对我们说的话~"}};
        for (String[] c : cases) {
            fill(feedback, R.id.etYourEmail, c[0]);
            fill(feedback, R.id.etFeedbackContent, c[1]);
            feedback.findViewById(R.id.btnFeedback).performClick();
            assertEquals(c[2], lastToast());
        }
        // An empty email is accepted, so the email check only applies when an address is typed. A
        // sent feedback shows the confirmation toast and finishes the screen.
        fill(feedback, R.id.etYourEmail, "");
        fill(feedback, R.id.etFeedbackContent, "希望增加更多城市的法院");
        feedback.findViewById(R.id.btnFeedback).performClick();
        waitForToast("您的反馈已经提交，我们会尽快跟进。");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackSaysWhenTheServerFailsWithoutABody() throws Exception {
        register("13200000013", "pass1234");
        logon("13200000013", "pass1234");
        FeedbackActivity feedback = start(FeedbackActivity.class);
        fill(feedback, R.id.etFeedbackContent, "希望增加更多城市的法院");
        // answer makes addFeedback return 500 with an empty body until the try block closes it.
        // The screen must fall back to the generic error toast and stay open.
        try (AutoCloseable failing = answer("user/addFeedback", 500, "")) {
            feedback.findViewById(R.id.btnFeedback).performClick();
            waitForToast("未知错误，请稍后重试");
        }
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws IOException {
        // The latch holds every apk request on the local host until release.countDown, so the
        // progress dialog can be checked while the download is still pending.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer host = apkHost(release);
        try {
            // Offers version code 5 with a download URL on the local host, release notes and
            // forced=false. The check that IndexActivity runs on start must offer it in a dialog.
            server.setVersion(5, "1.1.0", "http://localhost:" + host.getAddress().getPort() + "/melrerix-1.1.0.apk",
                    "修复了若干问题", false);
            IndexActivity index = start(IndexActivity.class);
            AlertDialog offer = waitForOffer();
            System.out.println("K5 update dialog: " + Shadows.shadowOf(offer).getTitle() + " / " + Shadows.shadowOf(offer).getMessage()
                    + " / " + offer.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + " / " + offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
            assertEquals("发现新版本", Shadows.shadowOf(offer).getTitle());
            assertEquals("修复了若干问题", Shadows.shadowOf(offer).getMessage());
            assertEquals("以后再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // A non-forced offer can be cancelled and keeps its negative button.
            assertTrue(Shadows.shadowOf(offer).isCancelable());

            // The positive button starts the download. Idling the main looper lets the progress
            // dialog show before the latch is released.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof UpgradeProgressDialog && progress.isShowing());
            System.out.println("K5 download shows: " + texts(progress.getWindow().getDecorView()));
            // Releasing the latch lets the host send the 64 KB body. Once the download is done,
            // the app must start an ACTION_VIEW intent with the apk MIME type, show 100.0 % on the
            // progress label and dismiss the dialog.
            release.countDown();
            Intent install = waitForInstaller(index);
            System.out.println("K5 after download: " + texts(progress.getWindow().getDecorView()) + "installer: " + install);
            assertEquals("100.0 %", ((TextView) progress.findViewById(R.id.progress)).getText().toString());
            assertFalse(progress.isShowing());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Counting down a second time is harmless. It frees a handler thread still blocked in
            // await if an assertion failed before the release, so stop(0) can close the host.
            release.countDown();
            host.stop(0);
        }
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws IOException {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer host = apkHost(release);
        try {
            server.setVersion(6, "2.0.0", "http://localhost:" + host.getAddress().getPort() + "/melrerix-2.0.0.apk",
                    "此版本必须更新", true);
            IndexActivity index = start(IndexActivity.class);
            AlertDialog offer = waitForOffer();
            // A forced offer is not cancelable and hides its negative button, so a back press
            // leaves it showing.
            assertFalse(Shadows.shadowOf(offer).isCancelable());
            assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            offer.onBackPressed();
            assertTrue(offer.isShowing());

            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog of a forced update is not cancelable either. A full back key
            // press, down then up, must not dismiss it.
            assertFalse(Shadows.shadowOf(progress).isCancelable());
            progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(progress.isShowing());
            release.countDown();
            // The test ends once the installer intent is started, which shows that the forced
            // download still completes.
            waitForInstaller(index);
        } finally {
            release.countDown();
            host.stop(0);
        }
    }

    @Test
    public void noNewerVersionShowsNothing() {
        // Version code 4 is expected not to count as newer. After 1.5 seconds of wall-clock
        // waiting, no dialog of any kind may have been shown.
        server.setVersion(4, "1.0.0", "", "", false);
        start(IndexActivity.class);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---------------------------------------------------------------- helpers

    private static IndexActivity meTab() {
        // Selecting the Me tab by its tag and then idling the main looper lets the tab's views be
        // set up before a test clicks one of its buttons.
        IndexActivity index = start(IndexActivity.class);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_me");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    /** Opens the Me tab, clicks the button and starts the screen its Intent names. */
    private static <T extends Activity> T openFromMe(Class<T> type, int button) {
        IndexActivity index = meTab();
        index.findViewById(button).performClick();
        return start(type, next(index, type));
    }

    private static Intent next(Activity from, Class<?> type) {
        // This waits because the click may start the activity only after an asynchronous step. The
        // started Intent must name the requested class, and it is then handed to start.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AlertDialog waitForOffer() {
        // The update check answers asynchronously, so this waits until the newest AlertDialog
        // exists and is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent waitForInstaller(Activity index) {
        // The installer is started from IndexActivity once the download finishes. Only its action
        // is checked here; the first update test also checks the MIME type.
        waitFor(() -> Shadows.shadowOf(index).peekNextStartedActivity() != null);
        Intent install = nextStarted(index);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        return install;
    }

    /** Stands in for the host the update's FileUrl points at: once released, answers every path with 64 KB of apk bytes. */
    private static HttpServer apkHost(CountDownLatch release) throws IOException {
        // Port 0 on the loopback address lets the system pick a free port, which the tests read
        // back through getAddress. Backlog 0 leaves the queue length to the system default.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", ex -> {
            try {
                // Every request blocks here until the test releases the latch. An interrupt is
                // wrapped in an IOException, the only checked exception the handler may throw.
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The body is 65536 zero bytes with its exact length sent as Content-Length, so the
            // client knows the total size and its progress can reach 100 %.
            byte[] apk = new byte[65536];
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            // Closing the exchange ends the response once the body has been written.
            ex.close();
        });
        host.start();
        return host;
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a String; the cast fails if the id names another kind
        // of view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the text of the EditText with that id; the cast fails if the id names another kind
     * of view.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
