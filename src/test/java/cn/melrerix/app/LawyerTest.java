/*
 * Drives the lawyer screens end to end under Robolectric: the paged lawyer list and its refresh,
 * and the filter screen with its region wheels and industry picker. It also covers a lawyer's
 * detail with favourite, call and chat, and the favourite-lawyers tab with swipe-to-delete. A
 * @Before step seeds 24 lawyers once through the app's own API: it registers each one, logs on to
 * take its token and saves an authentication, and all tests share the static ids it returns. Each
 * test catches the intents a screen starts with nextStarted, starts the target itself and hands
 * results back with receiveResult, because Robolectric does not wire activities to each other.
 * Failures are provoked by overriding one endpoint's answer for the span of a try-with-resources
 * block.
 */
package cn.melrerix.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.ChatActivity;
import cn.melrerix.app.activity.FilterLawyerActivity;
import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.activity.IndustryActivity;
import cn.melrerix.app.activity.LawyerDetailActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.activity.MyFavoriteActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.fragments.LawyerListFragment;
import cn.melrerix.app.model.APIModel.LawyerAPIModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.widget.wheelview.WheelView;
import cz.msebera.android.httpclient.Header;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** E1-E7: the lawyer list, its filter, a lawyer's detail with favourite, call and chat, and my favourite lawyers. */
public class LawyerTest extends AppTest {
    /**
     * Every seeded lawyer and the viewer share this password, so logon(VIEWER, PW) and the lawyer
     * helper's own logon both use it.
     */
    static final String PW = "law12345";
    /**
     * The viewer is itself one of the seeded lawyers (周明远), which lets detailFavouriteAndChat open
     * its own detail page and reach the self-chat check.
     */
    private static final String VIEWER = "13400000001";
    /**
     * Taken from today's date so expected years of practice follow the clock: a lawyer seeded with
     * 2008 is expected to show YEAR - 2008.
     */
    private static final int YEAR = LocalDate.now().getYear();
    /**
     * Static so the ids outlive each JUnit test instance; a viewerId of 0 means the seeding has
     * not run yet.
     */
    private static int viewerId, luId, shenId, guId;

    @Before
    public void lawyers() {
        // Seeding runs only while viewerId is still 0, so later tests reuse the ids instead of
        // registering the same phones again.
        if (viewerId != 0) return;
        // Arguments are phone, name, district, start year and comma-separated industry ids. 陆文静,
        // 沈国华 and 顾晓峰 share 相城区, so a region filter can separate them from the viewer and the bulk
        // lawyers in 姑苏区.
        viewerId = lawyer(VIEWER, "周明远", "姑苏区", 2015, "101");
        luId = lawyer("13400000011", "陆文静", "相城区", 2019, "402,101");
        shenId = lawyer("13400000012", "沈国华", "相城区", 2008, "402");
        guId = lawyer("13400000013", "顾晓峰", "相城区", 2012, "101");
        // Twenty more lawyers, with phones 13400000110 to 13400000129, bring the total to 24. That
        // is more than the 20 rows of the first page, so paging has a second page to load.
        for (int i = 10; i < 30; i++) lawyer("134000001" + i, "吴律师" + i, "姑苏区", 2010, "104");
    }

    @Test
    public void listPagesAndRefreshes() {
        LawyerListFragment fragment = lawyerTab(start(IndexActivity.class));
        ListView list = list(fragment);
        // The first page holds exactly 20 of the 24 lawyers.
        waitFor(() -> list.getCount() == 20);
        System.out.println("E1 lawyer tab, first rows:\n" + row(list, 0) + row(list, 1));

        // Scrolls so row 19, the last loaded one, is visible, then reports the idle scroll state
        // straight to the fragment; the test expects the next page to be appended.
        list.setSelection(19);
        waitFor(() -> list.getLastVisiblePosition() == 19);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() > 20);
        System.out.println("E1 after scrolling to the end: " + list.getCount() + " lawyers");

        ((PullToRefreshBase<?>) fragment.getView().findViewById(R.id.list)).setRefreshing();
        // Pull-to-refresh is expected to replace the 24 rows with the first 20 again, not append
        // to them.
        waitFor(() -> list.getCount() == 20);
    }

    @Test
    public void filterByRegionIndustryAndOrder() {
        // The filter is opened from a tab that already has its second page loaded, so the final
        // count of 2 shows the filter replaced all 24 rows.
        logon(VIEWER, PW);
        IndexActivity index = start(IndexActivity.class);
        LawyerListFragment fragment = lawyerTab(index);
        ListView list = list(fragment);
        waitFor(() -> list.getCount() == 20);
        list.setSelection(19);
        waitFor(() -> list.getLastVisiblePosition() == 19);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() > 20);
        fragment.getView().findViewById(R.id.btnFilter).performClick();
        // The intent the tab started is used both to start the filter screen and later as the
        // request key when its result goes back to index.
        Intent toFilter = nextStarted(index);
        FilterLawyerActivity filter = start(FilterLawyerActivity.class, toFilter);

        filter.findViewById(R.id.btnRegion).performClick();
        // The region button opens a popup of three wheels; positions 4, 1 and 3 are the ones the
        // next assertion expects to read 江苏省 - 苏州市 - 相城区.
        View picker = Shadows.shadowOf(filter.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wv_address_province)).setCurrentItem(4);
        ((WheelView) picker.findViewById(R.id.wv_address_city)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.wv_address_area)).setCurrentItem(3);
        picker.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("江苏省 - 苏州市 - 相城区", ((TextView) filter.findViewById(R.id.btnRegion)).getText().toString());

        filter.findViewById(R.id.btnIndustry).performClick();
        Intent toIndustry = nextStarted(filter);
        IndustryActivity industry = start(IndustryActivity.class, toIndustry);
        ListView groups = (ListView) industry.findViewById(R.id.listMenu);
        // Waits for the industry groups to load before clicking; group 3 and then its item 1 give
        // the label 知识产权 asserted below.
        waitFor(() -> groups.getAdapter() != null);
        groups.performItemClick(null, 3, 3);
        ((ListView) industry.findViewById(R.id.listContent)).performItemClick(null, 1, 1);
        industry.findViewById(R.id.btnSave).performClick();
        // Robolectric does not pass results between activities, so the industry screen's result
        // code and intent are handed to the filter screen under the original request.
        Shadows.shadowOf(filter).receiveResult(toIndustry, Shadows.shadowOf(industry).getResultCode(), Shadows.shadowOf(industry).getResultIntent());
        assertEquals("知识产权", ((TextView) filter.findViewById(R.id.btnIndustry)).getText().toString());

        // Ticking these two boxes is expected to set the extras scoreOrder to 1 and workYearOrder
        // to 2.
        filter.findViewById(R.id.cbScoreOrderDesc).performClick();
        filter.findViewById(R.id.cbWorkYearAsc).performClick();
        filter.findViewById(R.id.btnOK).performClick();
        Intent result = Shadows.shadowOf(filter).getResultIntent();
        assertEquals(1, result.getIntExtra("scoreOrder", -1));
        assertEquals(2, result.getIntExtra("workYearOrder", -1));

        Shadows.shadowOf(index).receiveResult(toFilter, Shadows.shadowOf(filter).getResultCode(), result);
        // Only 陆文静 and 沈国华 are in 相城区 with 知识产权. 顾晓峰 is in that region but has only 101, so two
        // rows remain.
        waitFor(() -> list.getCount() == 2);
        System.out.println("E2 filtered list:\n" + row(list, 0) + row(list, 1));
        // 陆文静 started in 2019 and 沈国华 in 2008, and the expected order puts the one with fewer
        // years first. Her row lists both of her industries.
        assertEquals("陆文静\n江苏省 / " + (YEAR - 2019) + "年\n知识产权,合同纠纷\n", row(list, 0));
        assertTrue(row(list, 1).startsWith("沈国华\n"));
    }

    @Test
    public void detailFavouriteAndChat() {
        logon(VIEWER, PW);
        // Reached by tapping the list row rather than by a built intent, so the list-to-detail
        // path is covered too.
        LawyerDetailActivity detail = detailFromList("沈国华");
        String shown = texts(detail.getWindow().getDecorView());
        System.out.println("E3 lawyer detail shows:\n" + shown);
        // The card number comes from the seeding helper: 32050, then 2008, then 1340, then the
        // phone's last four digits 0012 give 32050200813400012.
        assertTrue(shown.contains("沈国华\n0.0\n0\n苏州市\n沈国华律师事务所\n" + (YEAR - 2008) + "\n32050200813400012\n0.0\n0.0\n0.0\n知识产权\n"));

        detail.findViewById(R.id.btnFavorite).performClick();
        waitForToast("收藏成功");
        // The favourite button's drawable is compared by the resource id it was created from.
        assertEquals(R.mipmap.icon_favorite_pressed, icon(detail));
        // A fresh detail page has to load the favourite state again, so waiting for the pressed
        // icon proves the favourite was stored; tapping again removes it.
        LawyerDetailActivity again = openDetail(shenId);
        waitFor(() -> icon(again) == R.mipmap.icon_favorite_pressed);
        again.findViewById(R.id.btnFavorite).performClick();
        waitForToast("已取消收藏");
        assertEquals(R.mipmap.icon_favorite, icon(again));

        // The message button starts ChatActivity with the lawyer's id as userId.
        again.findViewById(R.id.btnMessage).performClick();
        Intent chat = nextStarted(again);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(shenId, chat.getIntExtra("userId", 0));
        // On the viewer's own page the same button only shows a toast and starts nothing.
        LawyerDetailActivity own = openDetail(viewerId);
        own.findViewById(R.id.btnMessage).performClick();
        assertEquals("不能跟自己聊天", lastToast());
        assertNull(nextStarted(own));
    }

    @Test
    public void callGoesThroughThePermission() {
        logon(VIEWER, PW);
        LawyerDetailActivity detail = detailFromList("沈国华");
        detail.findViewById(R.id.btnPhone).performClick();
        // The phone button opens a sheet listing the title, the lawyer's phone and the dial
        // action; the loop taps the touchable labelled 立即拨打.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(texts(sheet.getWindow().getDecorView()).startsWith("拨打电话\n13400000012\n立即拨打\n"));
        for (View v : sheet.getWindow().getDecorView().getTouchables()) {
            if ("立即拨打".equals(((TextView) v).getText().toString())) v.performClick();
        }
        // Before the system request, the app shows its own rationale dialog; accepting it and
        // idling the main looper lets the permission request go out.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否允许使用拨打电话", Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the request both as the last requested permission and as a started
        // REQUEST_PERMISSIONS intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(detail).getAction());

        // The permission result is replayed by calling the callback directly with request code
        // 333; a denial only shows a toast and starts nothing.
        String[] call = {Manifest.permission.CALL_PHONE};
        detail.onRequestPermissionsResult(333, call, new int[]{PERMISSION_DENIED});
        assertEquals("你拒绝了使用电话功能，请到设置中开启", lastToast());
        assertNull(nextStarted(detail));
        // Granting the permission on the application before replaying a grant keeps the reported
        // result and the app's permission state in agreement; the grant then yields an ACTION_CALL
        // intent for the lawyer's number.
        Shadows.shadowOf(detail.getApplication()).grantPermissions(call);
        detail.onRequestPermissionsResult(333, call, new int[]{PERMISSION_GRANTED});
        Intent dial = nextStarted(detail);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13400000012", dial.getDataString());
    }

    @Test
    public void myFavouriteLawyersSwipeDelete() {
        logon(VIEWER, PW);
        // 顾晓峰 is favourited before 沈国华, and the list below is expected to show 沈国华 first.
        for (int id : new int[]{guId, shenId}) {
            openDetail(id).findViewById(R.id.btnFavorite).performClick();
            waitForToast("收藏成功");
        }
        IndexActivity index = start(IndexActivity.class);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_me");
        // The Me tab's fragment exists only after switching to it; its favourite button opens
        // MyFavoriteActivity, whose second tab holds the lawyers.
        waitFor(() -> index.getSupportFragmentManager().findFragmentByTag("tag_me") != null);
        index.getSupportFragmentManager().findFragmentByTag("tag_me").getView().findViewById(R.id.btnMyFavorite).performClick();
        MyFavoriteActivity favourites = start(MyFavoriteActivity.class, nextStarted(index));
        ((TabLayout) favourites.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // The fragment is taken from the pager adapter at index 1 and used once its view exists.
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) favourites.findViewById(R.id.list)).getAdapter()).getItem(1);
        waitFor(() -> tab.getView() != null);
        ListView list = list(tab);
        waitFor(() -> list.getCount() == 2);
        System.out.println("E7 my favourite lawyers:\n" + texts(list));
        // (?s) lets .* run over the remaining lines, so only the first row is pinned: the name,
        // 江苏省 / years, and 知识产权.
        assertTrue(texts(list).matches("(?s)沈国华\n江苏省 / \\d+年\n知识产权\n.*"));

        // Each swipe removes the first row. The first removes 沈国华 and leaves 顾晓峰; the second
        // removes 顾晓峰 and leaves the empty view with 暂无收藏.
        swipeDelete(list);
        waitForToast("已取消收藏");
        waitFor(() -> list.getCount() == 1);
        assertTrue(texts(list).startsWith("顾晓峰\n"));
        swipeDelete(list);
        View empty = tab.getView().findViewById(R.id.empty);
        waitFor(() -> texts(empty).contains("暂无收藏"));
    }

    @Test
    public void gatesAndFailures() {
        // Logged out, tapping a lawyer goes to LogonActivity instead of the detail.
        IndexActivity anonymous = start(IndexActivity.class);
        ListView list = list(lawyerTab(anonymous));
        waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        assertEquals(LogonActivity.class.getName(), nextStarted(anonymous).getComponent().getClassName());

        // A registered user without an authentication is sent to AuthenticationActivity instead.
        register("13400000002", PW);
        logon("13400000002", PW);
        IndexActivity client = start(IndexActivity.class);
        ListView list2 = list(lawyerTab(client));
        waitFor(() -> list2.getCount() > 0);
        list2.performItemClick(null, 0, 0);
        assertEquals(AuthenticationActivity.class.getName(), nextStarted(client).getComponent().getClassName());

        // Opening the detail of a user who is not a lawyer shows a load-failure toast and finishes
        // the screen, which openDetail's wait allows for.
        LawyerDetailActivity notLawyer = openDetail(server.userIdByPhone("13400000002"));
        waitForToast("获取数据失败，请稍后重试");
        assertTrue(notLawyer.isFinishing());

        LawyerDetailActivity detail = openDetail(luId);
        // With the token replaced, the favourite call is refused with a session toast, and a new
        // detail page finishes itself and starts LogonActivity.
        UserPrefs.token = "expired";
        detail.findViewById(R.id.btnFavorite).performClick();
        waitForToast("登录已失效，请先登录");
        LawyerDetailActivity expired = openDetail(luId);
        assertTrue(expired.isFinishing());
        assertEquals(LogonActivity.class.getName(), nextStarted(expired).getComponent().getClassName());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        LawyerListFragment fragment = lawyerTab(start(IndexActivity.class));
        ListView list = list(fragment);
        waitFor(() -> list.getCount() == 20);
        list.setSelection(19);
        waitFor(() -> list.getLastVisiblePosition() == 19);
        // While the block is open, the list endpoint answers 500 with an empty body, so loading
        // the second page fails with a toast.
        try (AutoCloseable down = answer("lawyer/getLawyerList", 500, "")) {
            fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitForToast("获取数据失败，请稍后重试");
        }
        // After the override ends, the test fetches a page through the API itself and keeps the
        // JSON. Row 20, the first after the initial 20, must hold that page's first lawyer, so the
        // failed page is asked for again rather than skipped.
        String second = call(h -> ApiProvider.getCommonApi().getLawyerList(0, null, null, null, null, 1, 2, 20, h));
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() > 20);
        assertEquals(GsonUtil.fromJson2(second, LawyerAPIModel.class).getResult().getLawyerList().get(0).getLawyerId(),
                ((LawyerAPIModel.ResultModel.LawyerListModel) list.getAdapter().getItem(20)).getLawyerId());
    }

    @Test
    public void favouriteLawyersPageOnceAndSurviveFailedDeletesAndOfflineRefresh() throws Exception {
        // A fresh user favourites the 20 bulk lawyers and then 顾晓峰, 沈国华 and 陆文静, 23 in all, so the
        // list has more than two pages of 10.
        register("13400000003", PW);
        logon("13400000003", PW);
        for (int i = 10; i < 30; i++) {
            int id = server.userIdByPhone("134000001" + i);
            call(h -> ApiProvider.getCaseApi().addFavoriteLawyer(id, h));
        }
        for (int id : new int[]{guId, shenId, luId}) call(h -> ApiProvider.getCaseApi().addFavoriteLawyer(id, h));
        MyFavoriteActivity favourites = start(MyFavoriteActivity.class);
        ((TabLayout) favourites.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) favourites.findViewById(R.id.list)).getAdapter()).getItem(1);
        waitFor(() -> tab.getView() != null);
        ListView list = list(tab);
        // The favourites list loads 10 rows per page.
        waitFor(() -> list.getCount() == 10);
        list.setSelection(9);
        waitFor(() -> list.getLastVisiblePosition() == 9);
        ((AbsListView.OnScrollListener) tab).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ((AbsListView.OnScrollListener) tab).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The idle state is reported twice in a row, yet after settling the count must be exactly
        // 20. So the second report neither loads a third page nor repeats the page already being
        // loaded.
        waitFor(() -> list.getCount() > 10);
        settle();
        assertEquals(20, list.getCount());

        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) tab.getView().findViewById(R.id.list);
        // Only the list endpoint fails here, so the reload after the delete fails, leaving 0 rows
        // and a toast.
        try (AutoCloseable down = answer("favorite/getLawyerFavoriteList", 500, "")) {
            swipeDelete(list);
            waitForToast("获取数据失败，请稍后重试");
        }
        assertEquals(0, list.getCount());
        pull.setRefreshing();
        waitFor(() -> list.getCount() == 10);
        // Now the delete request itself fails, with a different toast.
        try (AutoCloseable down = answer("favorite/deleteLawyerFavorite", 500, "")) {
            swipeDelete(list);
            waitForToast("未知错误，请稍后重试");
        }
        // With no active network, a refresh is expected to empty the list at once, with no wait
        // before the assertion.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        pull.setRefreshing();
        assertEquals(0, list.getCount());
    }

    /** Lets the stand-in's answers arrive and run for a second. */
    private static void settle() {
        // Polls through waitFor until one wall-clock second has passed, giving answers already in
        // flight time to be handled before the next assertion.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Registers a lawyer and passes its ADD_LAWYER review through the app's own API; returns its id. */
    static int lawyer(String phone, String name, String district, int year, String industries) {
        // Logs on through the user API rather than logon(...), keeping the Credential header as
        // the token for the authentication call.
        int id = register(phone, PW);
        // A one-element array lets the handler write the answer and the waitFor lambda read it,
        // since both need an effectively final reference.
        String[] answer = new String[1];
        ApiProvider.getUserApi().logon(phone, PW, "test-device", "", "", handler(answer));
        waitFor(() -> answer[0] != null);
        UserPrefs.token = answer[0];
        // Cleared so the next waitFor waits for the authentication answer, not the token.
        answer[0] = null;
        // The card number is 32050, then the start year, then 1340, then the phone's last four
        // digits: phone 13400000012 with year 2008 gives 32050200813400012, 17 characters.
        ApiProvider.getCommonApi().saveAuthentication(name, "江苏省", "苏州市", district, "32050" + year + "1340" + phone.substring(7),
                name + "律师事务所", industries, "", handler(answer));
        waitFor(() -> answer[0] != null);
        // A successful save carries no Credential header and leaves "". A failure leaves "failure
        // " plus the body, which this assertion would then print.
        assertEquals("", answer[0]);
        // Resets the token so the seeding does not leave later code logged on as the last lawyer.
        UserPrefs.token = "";
        return id;
    }

    /** Answers the Credential header of a success ("" when there is none), or the failure. */
    private static ResponseHandler<String> handler(String[] answer) {
        // Both callbacks store a non-null value, so a waitFor on answer[0] ends on either outcome;
        // the failure prefix keeps a failure from passing as a token.
        return new ResponseHandler<String>() {
            @Override
            public void onSuccess(String content, Header[] headers, int code) {
                answer[0] = StringUtil.getCredentialHeader(headers);
            }

            @Override
            public void onFailure(String content, Header[] headers, int code) {
                answer[0] = "failure " + content;
            }
        };
    }

    /**
     * Searches only the rows loaded when the list first has content, taps the matching one and
     * opens the detail from the intent that tap started; a name not among them fails the test.
     */
    private static LawyerDetailActivity detailFromList(String name) {
        IndexActivity index = start(IndexActivity.class);
        ListView list = list(lawyerTab(index));
        waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((LawyerAPIModel.ResultModel.LawyerListModel) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                Intent intent = nextStarted(index);
                assertEquals(LawyerDetailActivity.class.getName(), intent.getComponent().getClassName());
                return openDetail(intent);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static LawyerDetailActivity openDetail(int lawyerId) {
        // The detail screen reads the lawyer's id from the extra lawyerID.
        return openDetail(new Intent().putExtra("lawyerID", lawyerId));
    }

    private static LawyerDetailActivity openDetail(Intent intent) {
        LawyerDetailActivity detail = start(LawyerDetailActivity.class, intent);
        TextView name = (TextView) detail.findViewById(R.id.scroll_view).findViewById(R.id.tvLawyerName);
        // Waits until the name is filled in or the screen is finishing. Callers can then check
        // both a loaded page and a screen that gave up, such as one for a non-lawyer's id or an
        // expired session.
        waitFor(() -> name.getText().length() > 0 || detail.isFinishing());
        return detail;
    }

    private static int icon(LawyerDetailActivity detail) {
        // Returns the resource id the button's current drawable was created from, for example
        // R.mipmap.icon_favorite_pressed after favouriting.
        return Shadows.shadowOf(((ImageButton) detail.findViewById(R.id.btnFavorite)).getDrawable()).getCreatedFromResId();
    }

    private static LawyerListFragment lawyerTab(IndexActivity index) {
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_lawyer");
        // The tab's fragment is added only after the switch, so the tag lookup is retried until it
        // appears.
        waitFor(() -> index.getSupportFragmentManager().findFragmentByTag("tag_lawyer") != null);
        return (LawyerListFragment) index.getSupportFragmentManager().findFragmentByTag("tag_lawyer");
    }

    private static ListView list(Fragment fragment) {
        // The view with id list is a pull-to-refresh wrapper; its refreshable view is the ListView
        // the tests count and click.
        return ((PullToRefreshBase<ListView>) fragment.getView().findViewById(R.id.list)).getRefreshableView();
    }

    /** The texts of the row the list's adapter draws at position. */
    private static String row(ListView list, int position) {
        // Asks the adapter for a new row view instead of reading a child, so it works for
        // positions not on screen.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Drags the first row left to open its menu, then taps the menu's "删除". */
    private static void swipeDelete(ListView list) {
        // The drag starts 10 px from the list's right edge, at the first row's vertical middle,
        // and moves 200 px left over 100 ms; on a 480 px list it runs from x 470 to x 270.
        View row = list.getChildAt(0);
        float y = row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
        // Only a shown 删除 counts, so a menu that did not open fails the test rather than getting a
        // hidden button clicked.
        for (View v : row.getTouchables()) {
            if (v instanceof TextView && v.isShown() && "删除".equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no 删除 after the swipe");
    }
}
