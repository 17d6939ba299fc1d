package cn.melrerix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.net.ApiClient;
import cn.melrerix.app.net.PlainApiClient;
import cn.melrerix.app.net.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;
import cz.msebera.android.httpclient.Header;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.StubServer;

import static org.junit.Assert.assertFalse;

/**
 * Base of the Robolectric tests: the app runs against one stand-in server in this JVM (or against the one that
 * -Dapi.base.url names), and the helpers below wait for its answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostShadow.class)
public abstract class AppTest {
    protected static StubServer server;

    private static boolean oneRequestAtATime;

    @Before
    public void startServer() throws ReflectiveOperationException {
        if (server == null && System.getProperty("api.base.url") == null) {
            server = StubServer.start(0);
            System.setProperty("api.base.url", server.getBaseUrl());
        }
        if (!oneRequestAtATime) {
            oneRequestAtATime = true;
            // Each shared AsyncHttpClient hands one HttpContext to all its threads (a fault of the library): two
            // requests at once may read each other's connection and fail with "Connection has been shut down".
            // The tests let each client send one request at a time.
            for (Class<?> type : new Class<?>[]{ApiClient.class, PlainApiClient.class}) {
                Field client = type.getDeclaredField("client");
                client.setAccessible(true);
                ((AsyncHttpClient) client.get(null)).setThreadPool(Executors.newSingleThreadExecutor());
            }
        }
        // What a device sets up at an app's start: from target 24 on, a file:// Uri handed to another app throws.
        StrictMode.initVmDefaults(RuntimeEnvironment.getApplication().getApplicationInfo());
        resetSession();
    }

    /** UserPrefs keeps the preferences of the first test's application: each test starts logged out. */
    protected static void resetSession() {
        UserPrefs.token = "";
        UserPrefs.getInstance().setLoginUserToken("");
        UserPrefs.getInstance().setLoginAuthentication(-1);
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on it), or fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the latest toast, also of the app's CustomToast whose text sits in its own view. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return texts(toast.getView()).trim();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    /** Registers a user through the app's own UserApi, with the code the SMS stand-in "sent"; returns its id. */
    protected static int register(String phone, String password) {
        call(h -> ApiProvider.getUserApi().sendVerificationCode(1, phone, h));
        call(h -> ApiProvider.getUserApi().register(phone, server.lastSmsCode(phone), password, "test-device", h));
        return server.userIdByPhone(phone);
    }

    /** Logs on through LogonActivity, as the user would, and waits until the token is saved. */
    protected static LogonActivity logon(String phone, String password) {
        LogonActivity logon = start(LogonActivity.class);
        ((EditText) logon.findViewById(R.id.editUserName)).setText(phone);
        ((EditText) logon.findViewById(R.id.editPassword)).setText(password);
        logon.findViewById(R.id.btnLogon).performClick();
        waitFor(() -> !UserPrefs.getInstance().getLoginUserToken().isEmpty());
        return logon;
    }

    /** Runs one call of the app's API and returns the body of a success (fails on a failure). */
    protected static String call(Consumer<ResponseHandler<String>> request) {
        String[] answer = new String[1];
        request.accept(new ResponseHandler<String>() {
            @Override
            public void onSuccess(String content, Header[] headers, int code) {
                answer[0] = content;
            }

            @Override
            public void onFailure(String content, Header[] headers, int code) {
                answer[0] = "failure " + code + " " + content;
            }
        });
        waitFor(() -> answer[0] != null);
        assertFalse(answer[0], answer[0].startsWith("failure"));
        return answer[0];
    }

    /**
     * Until the returned handle is closed, the stand-in server answers the API path (e.g. "user/logon") with this HTTP
     * status and body, as a failing backend would; status 0 closes the connection without an answer.
     */
    protected static AutoCloseable answer(String path, int status, String body) throws ReflectiveOperationException {
        Field field = StubServer.class.getDeclaredField("http");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(server);
        String context = "/api/" + path;
        http.createContext(context, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (status != 0) {
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        return () -> http.removeContext(context);
    }

    /** Every text that the view tree shows, one a line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }
}
