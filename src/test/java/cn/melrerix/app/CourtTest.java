/*
 * Drives the court lookup screens end to end under Robolectric by starting activities, clicking
 * their views and reading back intents, toasts, dialogs and list adapters. The tests cover the
 * search screen's pickers and suggestions, the search history, paged results, court and contact
 * details, and feedback with pictures. The private helpers below the tests do the repeated UI
 * work. pickRegion, pick, choose and wheelItems drive the wheel pickers shown in popup windows;
 * addPictures, tapAddPicture and clickText drive the picture sheet and photo picker;
 * saveToContacts scripts the content resolver. A region must be picked before the court,
 * department and post pickers will open, and each of those needs the one before it. courtPages and
 * answer change how the shared server replies until they are closed, and regionWithoutCities
 * changes the static AppContext.provinceNames, restoring it in a finally block so later tests see
 * the original table.
 */
package cn.melrerix.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.melrerix.app.activity.AddCourtFeedbackActivity;
import cn.melrerix.app.activity.CourtContactDetailActivity;
import cn.melrerix.app.activity.CourtDetailActivity;
import cn.melrerix.app.activity.FilterCourtActivity;
import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.activity.SearchCourtResultActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.APIModel.CourtDataAPIModel;
import cn.melrerix.app.model.ViewModel.SearchCourtHistoryViewModel;
import cn.melrerix.app.widget.wheelview.WheelView;
import cn.melrerix.app.widget.wheelview.WheelViewAdapter;
import me.iwf.photopicker.PhotoPickerActivity;
import com.sun.net.httpserver.HttpServer;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Court lookup (jobs F1-F6): search screen with pickers and suggestions, history, results, details, feedback. */
public class CourtTest extends AppTest {

    @Test
    public void searchScreenPickersAndSuggestions() {
        // The court list button sits on the "tag_index" tab, so that tab is selected and the test
        // waits until the button can be found before clicking it.
        IndexActivity index = start(IndexActivity.class);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_index");
        waitFor(() -> index.findViewById(R.id.btnCourtList) != null);
        index.findViewById(R.id.btnCourtList).performClick();
        Intent open = nextStarted(index);
        assertEquals(FilterCourtActivity.class.getName(), open.getComponent().getClassName());
        // The filter screen is started from the very intent the index screen launched, so any
        // extras it carried reach the screen under test.
        FilterCourtActivity filter = start(FilterCourtActivity.class, open);

        // pick returns what the wheel offered before choosing, so these asserts check the server's
        // lists: two courts for 广州市, two departments for the chosen court and one post.
        pickRegion(filter, "广东省", "广州市");
        assertEquals("广东省 - 广州市", text(filter, R.id.tvRegion));
        assertEquals(Arrays.asList("广州市中级人民法院", "广州市天河区人民法院"),
                pick(filter, R.id.layout_court, "listCourt", "广州市天河区人民法院"));
        assertEquals(Arrays.asList("民事审判庭", "刑事审判庭"),
                pick(filter, R.id.layout_department, "listDepartment", "民事审判庭"));
        assertEquals(Arrays.asList("审判员"), pick(filter, R.id.layout_post, "listPost", "审判员"));
        // Printed only for the test log; nothing is asserted on this output.
        System.out.println("F1 filters:\n" + texts(filter.findViewById(R.id.layoutContainer)));

        ((EditText) filter.findViewById(R.id.etKeyword)).setText("梁");
        // Typing a keyword fills the suggestion list, and while suggestions show, the picker
        // container is hidden.
        ListView suggestions = (ListView) filter.findViewById(R.id.listView);
        waitFor(() -> suggestions.getAdapter().getCount() > 0);
        assertEquals(View.GONE, filter.findViewById(R.id.layoutContainer).getVisibility());
        assertEquals("梁志华", suggestions.getAdapter().getItem(0));
        // Tapping the first suggestion both launches the search and stores a history entry with
        // every choice made so far.
        suggestions.performItemClick(null, 0, 0);

        // The search intent carries the keyword together with the picked court and post, not the
        // suggestion alone.
        Intent search = nextStarted(filter);
        assertEquals(SearchCourtResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("梁志华", search.getStringExtra("KeyWord"));
        assertEquals("广州市天河区人民法院", search.getStringExtra("KeyLayoutCourt"));
        assertEquals("审判员", search.getStringExtra("KeyLayoutPost"));
        // A history row joins region, court, department, post and keyword with "+", e.g. "广东省广州市"
        // + "+广州市天河区人民法院" + "+民事审判庭" + "+审判员" + "+梁志华".
        ListView history = (ListView) filter.findViewById(R.id.historyListView);
        waitFor(() -> history.getAdapter().getCount() > 0 && historyRow(history, 0)
                .equals("广东省广州市+广州市天河区人民法院+民事审判庭+审判员+梁志华"));

        // The result screen is started from the captured intent, so it searches with those same
        // extras.
        SearchCourtResultActivity result = start(SearchCourtResultActivity.class, search);
        ExpandableListView list = (ExpandableListView) result.findViewById(R.id.courtExpandableListView);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // settle lets queued main looper work run so row views exist before their texts are read.
        settle();
        System.out.println("F3 from the suggestion:\n" + texts(result.getWindow().getDecorView()));
        // texts lists court name, worker, department and phone, each followed by a newline, in
        // display order.
        assertEquals("广州市天河区人民法院\n梁志华\n民事审判庭\n13902010001\n", texts(list));
    }

    @Test
    public void searchScreenChecks() {
        // With nothing picked, each control refuses with a toast naming the missing earlier
        // choice: search and court ask for a region, department asks for a court, post asks for a
        // department.
        FilterCourtActivity filter = start(FilterCourtActivity.class);
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals(filter.getString(R.string.toast_choose_region_please), lastToast());
        filter.findViewById(R.id.layout_court).performClick();
        assertEquals(filter.getString(R.string.toast_choose_region_please), lastToast());
        filter.findViewById(R.id.layout_department).performClick();
        assertEquals(filter.getString(R.string.toast_choose_court_please), lastToast());
        filter.findViewById(R.id.layout_post).performClick();
        assertEquals(filter.getString(R.string.toast_choose_department_please), lastToast());

        // 深圳市 has no courts in the server data; waiting until listCourt is set makes sure the
        // court list has loaded, so the tap reports no court rather than asking for a region
        // again.
        pickRegion(filter, "广东省", "深圳市");
        waitFor(() -> ReflectionHelpers.getField(filter, "listCourt") != null);
        filter.findViewById(R.id.layout_court).performClick();
        assertEquals(filter.getString(R.string.toast_no_court_of_region), lastToast());

        ((EditText) filter.findViewById(R.id.etKeyword)).setText("法院");
        // Cancel empties the keyword, brings the picker container back and hides itself.
        filter.findViewById(R.id.search_cancel_text).performClick();
        assertEquals("", text(filter, R.id.etKeyword));
        assertEquals(View.VISIBLE, filter.findViewById(R.id.layoutContainer).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.search_cancel_text).getVisibility());
    }

    @Test
    public void historyListedAndTapSearchesAgain() {
        FilterCourtActivity filter = start(FilterCourtActivity.class);
        // A search with only a region still launches the result screen, with the city in the
        // KeyCity extra.
        pickRegion(filter, "浙江省", "杭州市");
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals("杭州市", nextStarted(filter).getStringExtra("KeyCity"));

        // A fresh filter screen must show the earlier search as a history row; a region-only row
        // is just "浙江省杭州市" with no "+" parts.
        FilterCourtActivity again = start(FilterCourtActivity.class);
        ListView history = (ListView) again.findViewById(R.id.historyListView);
        waitFor(() -> history.getAdapter().getCount() > 0 && historyRow(history, 0).equals("浙江省杭州市"));
        System.out.println("F2 history:\n" + texts(history));
        // Tapping a history row launches the search again with its stored province and city, which
        // yields two courts for 杭州市.
        history.performItemClick(null, 0, 0);
        Intent search = nextStarted(again);
        assertEquals("浙江省", search.getStringExtra("KeyProvince"));
        assertEquals("杭州市", search.getStringExtra("KeyCity"));
        SearchCourtResultActivity result = start(SearchCourtResultActivity.class, search);
        ExpandableListView list = (ExpandableListView) result.findViewById(R.id.courtExpandableListView);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        // A keyword-only search yields the row "+周建平": the empty region slot stays before the "+",
        // while the empty court, department and post slots are dropped.
        FilterCourtActivity byName = start(FilterCourtActivity.class);
        ((EditText) byName.findViewById(R.id.etKeyword)).setText("周建平");
        ListView names = (ListView) byName.findViewById(R.id.listView);
        waitFor(() -> names.getAdapter().getCount() > 0);
        names.performItemClick(null, 0, 0);
        ListView rows = (ListView) byName.findViewById(R.id.historyListView);
        waitFor(() -> rows.getAdapter().getCount() > 0 && historyRow(rows, 0).endsWith("周建平"));
        assertEquals("+周建平", historyRow(rows, 0));
    }

    @Test
    public void resultsArePagedAndMerged() {
        // Adding contacts through the API needs a logged-on user, so the test registers and logs
        // on first.
        register("13300000003", "court123");
        logon("13300000003", "court123");
        // n runs from 1 to 22, giving phones 13300000101 to 13300000122 and names 上海法官01 to
        // 上海法官22; for example, n = 7 gives 13300000107.
        for (int i = 1; i <= 22; i++) {
            int n = i;
            call(h -> ApiProvider.getCourtApi().addCourtContact("上海市", "上海市", String.format("1330000%04d", 100 + n),
                    "上海市第一中级人民法院", String.format("上海法官%02d", n), "立案庭", "法官", "021-5000" + n, h));
        }
        SearchCourtResultActivity result = search("上海市", "上海市");
        ExpandableListView list = (ExpandableListView) result.findViewById(R.id.courtExpandableListView);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // The first page holds 20 of the 22 contacts, and the only group is expanded on load.
        assertEquals(20, list.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(list.isGroupExpanded(0));

        // Loading the next page is triggered by showing the last row and then reporting the scroll
        // as idle through the list's own listener, which is read from the private
        // mOnScrollListener field.
        list.setSelection(list.getCount() - 1);
        settle();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The remaining 2 contacts are merged into the same court group instead of adding a second
        // group.
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 22);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());

        ((EditText) result.findViewById(R.id.etKeyword)).setText("上海法官07");
        // The suggestion list for the full name narrows to exactly one entry before the search is
        // run.
        ListView suggestions = (ListView) result.findViewById(R.id.listView);
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        result.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1
                && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        settle();
        System.out.println("F3 keyword 上海法官07:\n" + texts(list));
        // The single child is the n = 7 contact, with department 立案庭 and phone 13300000107.
        assertTrue(texts(list).contains("上海法官07\n立案庭\n13300000107"));

        ((EditText) result.findViewById(R.id.etKeyword)).setText("无此人");
        result.findViewById(R.id.btnSearch).performClick();
        // A keyword with no match shows the empty view, whose try button leads to the feedback
        // screen.
        waitFor(() -> result.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        result.findViewById(R.id.btnTry).performClick();
        assertEquals(AddCourtFeedbackActivity.class.getName(), nextStarted(result).getComponent().getClassName());
    }

    @Test
    public void courtDetailCallAndSave() {
        SearchCourtResultActivity result = search("浙江省", "杭州市");
        ExpandableListView list = (ExpandableListView) result.findViewById(R.id.courtExpandableListView);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        settle();
        // Tapping the court's group row, not a contact row, opens the court detail screen.
        tapRow(list, "杭州市中级人民法院");
        Intent open = nextStarted(result);
        assertEquals(CourtDetailActivity.class.getName(), open.getComponent().getClassName());
        CourtDetailActivity detail = start(CourtDetailActivity.class, open);
        String shown = texts(detail.getWindow().getDecorView());
        System.out.println("F4 court detail:\n" + shown);
        assertTrue(shown.contains("杭州市中级人民法院") && shown.contains("0571-87000000") && shown.contains("杭州市上城区"));

        // Tapping phone first shows an explanation dialog; only after it is accepted is the
        // permission requested, with request code 333.
        detail.findViewById(R.id.btnPhone).performClick();
        allow("是否允许使用拨打电话");
        assertEquals(333, Shadows.shadowOf(detail).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.CALL_PHONE);
        // The permission result is delivered by hand; 0 is PackageManager.PERMISSION_GRANTED,
        // after which the screen starts ACTION_CALL with "tel:" plus the court phone.
        detail.onRequestPermissionsResult(333, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = nextStarted(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-87000000", call.getDataString());

        assertEquals(Arrays.asList("杭州市中级人民法院", "0571-87000000"), saveToContacts(detail));
    }

    @Test
    public void phoneAndContactsPermissionRules() {
        // The detail screen is opened directly with name and phone extras, so no search is needed.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CourtDetailActivity.class)
                .putExtra("courtName", "北京市朝阳区人民法院").putExtra("phoneNumber", "010-85820000");
        CourtDetailActivity detail = start(CourtDetailActivity.class, open);
        detail.findViewById(R.id.btnSave).performClick();
        allow("是否允许读取和保存到通讯录");
        // Saving asks for READ_CONTACTS and WRITE_CONTACTS together under request code 444.
        assertEquals(444, Shadows.shadowOf(detail).getLastRequestedPermission().requestCode);
        // Read and write are asked for in one request: a second one while the first is open is refused at once.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
                Arrays.asList(Shadows.shadowOf(detail).getLastRequestedPermission().requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED; a denial of the write permission alone is enough
        // for the refusal toast.
        detail.onRequestPermissionsResult(444, new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{-1});
        assertEquals("你拒绝了保存电话到通讯录，请到设置中开启", lastToast());
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Delivering grants for both requested permissions, in their requested order, completes
        // the save.
        detail.onRequestPermissionsResult(444, Shadows.shadowOf(detail).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        assertEquals("已添加至于你的通讯录", lastToast());

        detail.findViewById(R.id.btnPhone).performClick();
        allow("是否允许使用拨打电话");
        // A denied call permission gives its own refusal toast, distinct from the contacts one.
        detail.onRequestPermissionsResult(333, new String[]{Manifest.permission.CALL_PHONE}, new int[]{-1});
        assertEquals("你拒绝了使用电话功能，请到设置中开启", lastToast());
    }

    @Test
    public void contactDetailCallSaveAndFeedbackEntries() {
        SearchCourtResultActivity result = search("北京市", "北京市");
        ExpandableListView list = (ExpandableListView) result.findViewById(R.id.courtExpandableListView);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        settle();
        // No row in the result list may show the text 0000-00000000.
        assertFalse(texts(list).contains("0000-00000000"));
        tapRow(list, "孙磊");
        Intent open = nextStarted(result);
        assertEquals(CourtContactDetailActivity.class.getName(), open.getComponent().getClassName());
        CourtContactDetailActivity detail = start(CourtContactDetailActivity.class, open);
        String shown = texts(detail.getWindow().getDecorView());
        System.out.println("F5 contact detail:\n" + shown);
        // Each expected text is used as the assert message, so a failure names the missing value.
        for (String s : new String[]{"孙磊", "执行员", "13801020002", "北京市北京市", "北京市朝阳区人民法院", "执行局", "暂无办公室信息"}) {
            assertTrue(s, shown.contains(s));
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnAddFeedback).getVisibility());

        // Granting CALL_PHONE beforehand skips the explanation dialog, so the call intent starts
        // at once.
        grant(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.btnPhone).performClick();
        assertEquals("tel:13801020002", nextStarted(detail).getDataString());
        assertEquals(Arrays.asList("孙磊", "13801020002"), saveToContacts(detail));

        // The correction entry sets isUpdateTitle to true and passes the contact's id under
        // CourtContactID; the plain feedback entry sets isUpdateTitle to false.
        detail.findViewById(R.id.btnWrong).performClick();
        Intent wrong = nextStarted(detail);
        assertTrue(wrong.getBooleanExtra("isUpdateTitle", false));
        assertEquals(open.getIntExtra("courtContactId", 0), wrong.getIntExtra("CourtContactID", 0));
        detail.findViewById(R.id.btnAddFeedback).performClick();
        assertFalse(nextStarted(detail).getBooleanExtra("isUpdateTitle", true));

        // The feedback screen needs a logged-on user, as feedbackChecks shows, so the test logs on
        // before starting it.
        register("13300000005", "court123");
        logon("13300000005", "court123");
        AddCourtFeedbackActivity feedback = start(AddCourtFeedbackActivity.class, wrong);
        assertEquals("信息纠错", text(feedback, R.id.tvTitle));
        ((EditText) feedback.findViewById(R.id.content)).setText("孙磊的电话已改为13801020009");
        feedback.findViewById(R.id.btnSave).performClick();
        waitForToast("感谢您的上传，我们将尽快核实并录入该信息。");
        // The server must record the same contact id that the correction intent carried.
        assertEquals(wrong.getIntExtra("CourtContactID", 0), server.lastCourtFeedback().get("CourtContactsId"));
    }

    @Test
    public void feedbackWithPicturesUploadedThenSent() throws Exception {
        register("13300000006", "court123");
        logon("13300000006", "court123");
        FilterCourtActivity filter = start(FilterCourtActivity.class);
        // The add-court button on the filter screen opens the feedback screen with no contact id.
        filter.findViewById(R.id.btnAddCourt).performClick();
        AddCourtFeedbackActivity feedback = start(AddCourtFeedbackActivity.class, nextStarted(filter));
        ((EditText) feedback.findViewById(R.id.content)).setText("新增：上海市浦东新区人民法院 021-28900000");
        addPictures(feedback, picture("court1.jpg"), picture("court2.jpg"));
        RecyclerView pictures = (RecyclerView) feedback.findViewById(R.id.listPictures);
        // Two pictures give three adapter items; the extra last item is the add cell that
        // tapAddPicture taps.
        assertEquals(3, pictures.getAdapter().getItemCount());

        feedback.findViewById(R.id.btnSave).performClick();
        waitForToast("感谢您的上传，我们将尽快核实并录入该信息。");
        assertTrue(feedback.isFinishing());
        Map<String, Object> sent = server.lastCourtFeedback();
        System.out.println("F6 server received: " + sent);
        assertEquals("新增：上海市浦东新区人民法院 021-28900000", sent.get("Content"));
        // Without a contact id, the feedback is sent with CourtContactsId 0.
        assertEquals(0, sent.get("CourtContactsId"));
        // Pictures are uploaded before the feedback is sent, and Images joins their server URLs
        // with commas: two pictures, two URLs under /files/.
        String[] urls = ((String) sent.get("Images")).split(",");
        assertEquals(2, urls.length);
        assertTrue(urls[0].startsWith(server.getUrl() + "/files/") && urls[1].startsWith(server.getUrl() + "/files/"));
    }

    @Test
    public void feedbackChecks() throws Exception {
        // Without a logon, the feedback screen starts the logon screen and finishes itself.
        AddCourtFeedbackActivity noLogin = start(AddCourtFeedbackActivity.class);
        assertEquals(LogonActivity.class.getName(), nextStarted(noLogin).getComponent().getClassName());
        assertTrue(noLogin.isFinishing());

        register("13300000007", "court123");
        logon("13300000007", "court123");
        AddCourtFeedbackActivity feedback = start(AddCourtFeedbackActivity.class);
        feedback.findViewById(R.id.btnSave).performClick();
        assertEquals(feedback.getString(R.string.toast_no_image_and_content), lastToast());

        // After five pictures, one more tap on the add cell gives the max-five toast instead of
        // opening the sheet.
        addPictures(feedback, picture("a.jpg"), picture("b.jpg"), picture("c.jpg"), picture("d.jpg"), picture("e.jpg"));
        tapAddPicture(feedback);
        assertEquals(feedback.getString(R.string.toast_image_upload_max_five), lastToast());

        // An unusable token lets the screen open, but the save ends by finishing it and starting
        // the logon screen.
        UserPrefs.token = "expired-token";
        AddCourtFeedbackActivity expired = start(AddCourtFeedbackActivity.class);
        ((EditText) expired.findViewById(R.id.content)).setText("电话有误");
        expired.findViewById(R.id.btnSave).performClick();
        waitFor(expired::isFinishing);
        assertEquals(LogonActivity.class.getName(), nextStarted(expired).getComponent().getClassName());
    }

    @Test
    public void failedPickerListEmptiesOnlyItsOwn() throws Exception {
        FilterCourtActivity filter = start(FilterCourtActivity.class);
        pickRegion(filter, "广东省", "广州市");
        pick(filter, R.id.layout_court, "listCourt", "广州市天河区人民法院");
        waitFor(() -> ReflectionHelpers.getField(filter, "listDepartment") != null);
        // While the think-data call fails, choosing another court clears listDepartment; closing
        // the try block restores the normal answer.
        try (AutoCloseable down = answer("court/getThinkData", 500, ERROR)) {
            pick(filter, R.id.layout_court, "listCourt", "广州市中级人民法院");
            waitFor(() -> ReflectionHelpers.getField(filter, "listDepartment") == null);
        }
        // With the department list cleared, the department picker reports that there are no
        // departments.
        filter.findViewById(R.id.layout_department).performClick();
        assertEquals(filter.getString(R.string.toast_no_department_of_region), lastToast());
        // The court list itself survives the failure, so both courts are still offered.
        assertEquals(Arrays.asList("广州市中级人民法院", "广州市天河区人民法院"),
                pick(filter, R.id.layout_court, "listCourt", "广州市中级人民法院"));
    }

    @Test
    public void resultPagesAfterFailuresAndEmptyAnswers() throws Exception {
        // asked records each requested pageNum in arrival order, and the answer function receives
        // how many times that page has been asked for, counting from 1.
        List<Integer> asked = new CopyOnWriteArrayList<>();
        // page 1 fails, then has no courts, then one contact; page 2 fails, then one more; page 3 is empty
        try (AutoCloseable pages = courtPages(asked, (page, time) -> page == 1
                ? (time == 1 ? null : courtPage(time > 2, time > 2 ? "法官一" : null))
                : page == 2 ? (time == 1 ? null : courtPage(true, "法官二")) : courtPage(false, null))) {
            // Starting the screen requests page 1 for the first time, which fails; the toast
            // appears and the loading dialog is closed.
            SearchCourtResultActivity result = start(SearchCourtResultActivity.class);
            String failed = result.getString(R.string.get_lawyer_list_fail);
            waitForToast(failed);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            ExpandableListView list = (ExpandableListView) result.findViewById(R.id.courtExpandableListView);
            View empty = result.findViewById(R.id.empty);
            // The second page 1 request returns no court, which shows the empty view; the third
            // returns one court and hides it again.
            result.findViewById(R.id.btnSearch).performClick();
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            result.findViewById(R.id.btnSearch).performClick();
            waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
            assertEquals(View.GONE, empty.getVisibility());

            ShadowToast.reset();
            // The first page 2 request fails and shows the failure toast, which was reset
            // beforehand so this toast can be told apart from the earlier one.
            scrollToEnd(list, 1);
            waitForToast(failed);
            // Two idle reports in a row cause only one more page 2 request, as the asked list
            // shows.
            scrollToEnd(list, 2);
            waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
            // Extra settling gives any late or duplicate request time to arrive before the asked
            // list is compared.
            for (int i = 0; i < 10; i++) settle();
            assertEquals(Arrays.asList(1, 1, 1, 2, 2), asked);

            scrollToEnd(list, 1);
            // Page 3 is empty with HasMore false, and the screen's stored model then reports that
            // there is no more to load.
            waitFor(() -> !((CourtDataAPIModel) ReflectionHelpers.getField(result, "courtDataAPIModel")).getResult().isHasMore());
            assertEquals(Arrays.asList(1, 1, 1, 2, 2, 3), asked);
            // Both contacts end up under the one 测试法院 group.
            assertEquals("测试法院\n法官一\n立案庭\n法官二\n立案庭\n", texts(list));
        }
    }

    @Test
    public void feedbackUploadFailuresLetItBeSentAgain() throws Exception {
        register("13300000008", "court123");
        logon("13300000008", "court123");
        AddCourtFeedbackActivity feedback = start(AddCourtFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.content)).setText("上海市浦东新区人民法院的电话有误");
        addPictures(feedback, picture("upload1.jpg"));
        String upload = "file/uploadImage";
        // Each row holds an endpoint, an HTTP status, a body and the toast expected for it; the
        // error body's status code is swapped to 100000001 or 100000000 to give different bodies.
        String[][] answers = {{upload, "500", ERROR.replace("109900000", "100000001"), feedback.getString(R.string.image_stream_error)},
                {upload, "502", "<html>Bad Gateway</html>", feedback.getString(R.string.unknow_fail)},
                {upload, "0", "", "加载超时"},
                {upload, "200", ERROR.replace("109900000", "100000000"), feedback.getString(R.string.unknow_fail)},
                {"court/addCourtContactsFeedback", "502", "<html>Bad Gateway</html>", feedback.getString(R.string.unknow_fail)}};
        // Every failure must close the progress dialog and keep the picture and content, so the
        // same screen can try again.
        for (String[] a : answers) {
            try (AutoCloseable failing = answer(a[0], Integer.parseInt(a[1]), a[2])) {
                ShadowToast.reset();
                feedback.findViewById(R.id.btnSave).performClick();
                waitForToast(a[3]);
                assertFalse(a[0] + " " + a[1], ShadowDialog.getLatestDialog().isShowing());
            }
        }
        // With no failure installed, the same content and picture are sent on the next try.
        feedback.findViewById(R.id.btnSave).performClick();
        waitForToast("感谢您的上传，我们将尽快核实并录入该信息。");
        assertEquals("上海市浦东新区人民法院的电话有误", server.lastCourtFeedback().get("Content"));
        assertTrue(((String) server.lastCourtFeedback().get("Images")).startsWith(server.getUrl() + "/files/"));
    }

    // ------------------------------------------------------------------ helpers

    private static final String ERROR = "{\"Status\":{\"StatusCode\":\"109900000\",\"StatusMessage\":\"error\"}}";

    /** A page of court search results: one court with the named contact, or no court when the name is null. */
    private static String courtPage(boolean hasMore, String worker) {
        // With a null worker, CourtContactsList is empty; otherwise it holds one court, id 1,
        // named 测试法院, with a single contact in 立案庭.
        String court = worker == null ? "" : "{\"CourtId\":1,\"CourtName\":\"测试法院\",\"PhoneNumber\":\"010-1\",\"Address\":\"\","
                + "\"CourtContactList\":[{\"CourtContactsId\":1,\"WorkerName\":\"" + worker + "\",\"Department\":\"立案庭\"}]}";
        // hasMore is concatenated as the literal true or false, so the result is valid JSON.
        return "{\"Status\":{\"StatusCode\":\"100000000\",\"StatusMessage\":\"success\"},"
                + "\"Result\":{\"HasMore\":" + hasMore + ",\"CourtContactsList\":[" + court + "]}}";
    }

    /**
     * Until closed, the stand-in server answers the court search with answer(pageNum, how often that page was asked
     * for), or with HTTP 500 where that gives null; each page asked for is added to asked.
     */
    private static AutoCloseable courtPages(List<Integer> asked, BiFunction<Integer, Integer, String> answer)
            throws ReflectiveOperationException {
        // The server's private http field is read by reflection so a handler can be registered
        // directly on it.
        Field field = StubServer.class.getDeclaredField("http");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(server);
        String context = "/api/court/getCourtContactsList";
        // HttpServer routes each request to the context with the longest matching path prefix;
        // createContext throws if this exact path is already registered, so each courtPages must
        // be closed before the next one is opened.
        http.createContext(context, exchange -> {
            // When no pageNum is in the query, the page is taken as 0.
            Matcher m = Pattern.compile("pageNum=(\\d+)").matcher(exchange.getRequestURI().getRawQuery());
            int page = m.find() ? Integer.parseInt(m.group(1)) : 0;
            asked.add(page);
            // The page is added before counting, so its first request sees 1.
            String body = answer.apply(page, Collections.frequency(asked, page));
            byte[] bytes = (body == null ? ERROR : body).getBytes(StandardCharsets.UTF_8);
            // The length must be set before the body is written; a null answer is sent as the
            // error body with status 500.
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // Closing removes the context, so court searches go back to the server's own handling.
        return () -> http.removeContext(context);
    }

    /** Shows the list's last row and reports the scroll as stopped the given number of times in a row. */
    private static void scrollToEnd(ExpandableListView list, int times) {
        // settle runs after the selection so the list has laid out its last row before the idle
        // reports arrive.
        list.setSelection(list.getCount() - 1);
        settle();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        for (int i = 0; i < times; i++) scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }


    /** Picks a region in the search screen's CityPickerWindow, then searches; returns the result screen. */
    @Test
    public void regionWithoutCities() {
        // The first screen is given a real region first, so the later checks show whether it keeps
        // its own choice.
        FilterCourtActivity first = start(FilterCourtActivity.class);
        pickRegion(first, "广东省", "深圳市");
        // The tables as the parser builds them from a region file whose 香港特别行政区 has no province array.
        String[] names = AppContext.provinceNames;
        // copyOf leaves the original array untouched, and the finally block restores that array
        // for later tests.
        AppContext.provinceNames = Arrays.copyOf(names, names.length + 1);
        AppContext.provinceNames[names.length] = "香港特别行政区";
        try {
            first.findViewById(R.id.layout_reg).performClick();
            View pop = latestPopup().getContentView();
            choose((WheelView) pop.findViewById(R.id.wv_address_province), "香港特别行政区");
            // A province with no city entries leaves the city wheel empty, and confirming it shows
            // the province followed by "- " with nothing after it.
            assertTrue(wheelItems((WheelView) pop.findViewById(R.id.wv_address_city)).isEmpty());
            pop.findViewById(R.id.btn_myinfo_sure).performClick();
            assertEquals("香港特别行政区 - ", text(first, R.id.tvRegion));
            // Another search screen picks a city; the first screen's picker then opens on its own region.
            pickRegion(start(FilterCourtActivity.class), "浙江省", "杭州市");
            first.findViewById(R.id.layout_reg).performClick();
            latestPopup().getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
            assertEquals("香港特别行政区 - ", text(first, R.id.tvRegion));
        } finally {
            AppContext.provinceNames = names;
        }
    }

    private static SearchCourtResultActivity search(String province, String city) {
        // Picks only a region, searches, and starts the result screen from the launched intent.
        FilterCourtActivity filter = start(FilterCourtActivity.class);
        pickRegion(filter, province, city);
        filter.findViewById(R.id.btnSearch).performClick();
        return start(SearchCourtResultActivity.class, nextStarted(filter));
    }

    private static void pickRegion(FilterCourtActivity filter, String province, String city) {
        // The region popup confirms with btn_myinfo_sure, while the other pickers use btn_sure.
        filter.findViewById(R.id.layout_reg).performClick();
        View pop = latestPopup().getContentView();
        choose((WheelView) pop.findViewById(R.id.wv_address_province), province);
        choose((WheelView) pop.findViewById(R.id.wv_address_city), city);
        pop.findViewById(R.id.btn_myinfo_sure).performClick();
    }

    /** Waits for the picker's list from the server, opens the picker, chooses the value; returns the items offered. */
    private static List<String> pick(FilterCourtActivity filter, int layout, String listField, String value) {
        waitFor(() -> ReflectionHelpers.getField(filter, listField) != null);
        filter.findViewById(layout).performClick();
        View pop = latestPopup().getContentView();
        WheelView wheel = (WheelView) pop.findViewById(R.id.commonWheelView);
        List<String> items = wheelItems(wheel);
        choose(wheel, value);
        pop.findViewById(R.id.btn_sure).performClick();
        return items;
    }

    private static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<String> wheelItems(WheelView wheel) {
        // The wheel's private adapter is read by reflection; each item view is built with no
        // recycled view and no parent, and its texts are trimmed.
        WheelViewAdapter adapter = ReflectionHelpers.getField(wheel, "adapter");
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) items.add(texts(adapter.getItem(i, null, null)).trim());
        return items;
    }

    private static void choose(WheelView wheel, String value) {
        // Fails when the value is not offered, instead of silently selecting index -1.
        int i = wheelItems(wheel).indexOf(value);
        assertTrue(value + " offered", i >= 0);
        wheel.setCurrentItem(i);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String historyRow(ListView history, int i) {
        // toFormatString gives the history text, such as "浙江省杭州市" or "+周建平".
        return ((SearchCourtHistoryViewModel) history.getAdapter().getItem(i)).toFormatString();
    }

    private static void settle() {
        // Idles the main looper over 100 ms of clock time, which runs queued tasks and those
        // posted with delays within that window.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the row (court group or contact) whose texts contain the given text. */
    private static void tapRow(ExpandableListView list, String text) {
        // Walks flat positions, covering both group and child rows, building each row afresh
        // through the adapter, and clicks the first whose texts contain the given text.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    private static void allow(String question) {
        // Checks the latest alert's message before pressing its positive button, then settles so
        // the permission request that follows has run.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, Shadows.shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void grant(String... permissions) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Grants the contacts permissions, taps 保存到通讯录 while the provider lists raw contacts 57 and 41 (unsorted) and
     * gives the new raw contact _id 58; checks both data rows point at 58; returns name and number written.
     */
    private static List<String> saveToContacts(Activity detail) {
        // The call permission is granted too, so a screen that checks it first still reaches the
        // save.
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ShadowContentResolver resolver = Shadows.shadowOf(detail.getContentResolver());
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_id"));
        // The raw_contacts query returns ids 57 and 41, in that order.
        cursor.setResults(new Object[][]{{57}, {41}});
        resolver.setCursor(Uri.parse("content://com.android.contacts/raw_contacts"), cursor);
        resolver.setNextDatabaseIdForInserts(57);
        detail.findViewById(R.id.btnSave).performClick();
        assertEquals("已添加至于你的通讯录", lastToast());
        // Insert 0 is the raw contact; inserts 1 and 2 are data rows that must both point at raw
        // contact 58.
        List<ShadowContentResolver.InsertStatement> rows = resolver.getInsertStatements();
        assertEquals("content://com.android.contacts/raw_contacts", rows.get(0).getUri().toString());
        assertEquals(58L, ((Number) rows.get(1).getContentValues().get("raw_contact_id")).longValue());
        assertEquals(58L, ((Number) rows.get(2).getContentValues().get("raw_contact_id")).longValue());
        // Data row 2 holds the name and data row 1 the number, so the list is returned as name
        // first, then number.
        return Arrays.asList(rows.get(2).getContentValues().getAsString("data1"),
                rows.get(1).getContentValues().getAsString("data1"));
    }

    private static String picture(String name) throws Exception {
        // The file goes to the public DCIM folder; mkdirs makes that folder when it is missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 16 by 16 bitmap compressed as JPEG at quality 90 is enough for a readable picture
            // file.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The absolute path is returned because addPictures matches it against the picker's item
        // values.
        return file.getAbsolutePath();
    }

    private static void tapAddPicture(AddCourtFeedbackActivity feedback) {
        // Settling first lets the RecyclerView lay out its children; the last child is the add
        // cell.
        settle();
        RecyclerView pictures = (RecyclerView) feedback.findViewById(R.id.listPictures);
        ViewGroup last = (ViewGroup) pictures.getChildAt(pictures.getChildCount() - 1);
        last.findViewById(R.id.ivPhoto).performClick();
    }

    /** Taps "+", chooses 从手机相册选择, picks the given files in the picker and hands its answer back. */
    private static void addPictures(AddCourtFeedbackActivity feedback, String... paths) {
        tapAddPicture(feedback);
        // The add cell opens a sheet dialog, and its album entry starts the photo picker.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(sheet, "从手机相册选择");
        Intent pick = nextStarted(feedback);
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, pick);
        ViewGroup content = (ViewGroup) picker.findViewById(android.R.id.content);
        // The picker's file list is taken as the first child of the first child of its content
        // view.
        ListView files = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            // Each row whose item equals one of the given paths is checked; other rows stay
            // unchecked.
            if (Arrays.asList(paths).contains(files.getItemAtPosition(i))) files.setItemChecked(i, true);
        }
        clickText(picker.getWindow().getDecorView(), "完成");
        // The picker's result intent is handed to the feedback screen as a RESULT_OK answer to the
        // pick request.
        Shadows.shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
    }

    private static boolean clickText(View view, String text) {
        // Depth-first search; the click's own return value is passed back, so a matching view
        // without a click listener returns false and the search goes on to later siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
