/*
 * Walks the Me tab and the profile screens under Robolectric. It covers the header for a lawyer
 * and after the session expires, the profile detail, nickname and avatar changes, and the industry
 * picker's limit of four. It also covers the lawyer authentication form with its checks, review
 * answers and crop result. A @Before step writes an 80 by 60 JPEG into the public Pictures folder
 * so the photo picker has a picture to choose. Screens are started from the intents that expect or
 * nextStarted catch and get their results back through returnResult. Failing or empty answers for
 * one endpoint are set with answer inside try-with-resources.
 */
package cn.melrerix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.activity.IndustryActivity;
import cn.melrerix.app.activity.MyUserInfoDetailActivity;
import cn.melrerix.app.activity.MyWalletActivity;
import cn.melrerix.app.activity.UpdateUserNickActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.widget.wheelview.WheelView;
import me.iwf.photopicker.PhotoPickerActivity;

import static cn.melrerix.app.AccountTest.expect;
import static cn.melrerix.app.AccountTest.fill;
import static cn.melrerix.app.AccountTest.meTab;
import static cn.melrerix.app.AccountTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs B1-B5 (Me tab header, profile detail, nickname, avatar, industries) and C1 (lawyer authentication). */
public class ProfileTest extends AppTest {
    /**
     * Password for every user these tests register.
     */
    private static final String PWD = "pass1234";

    @Before
    public void loggedOutWithAPhotoOnTheDevice() throws IOException {
        // pickPhoto chooses the first picture the picker lists; the same file then serves as both
        // the avatar and the licence photo.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "licence.jpg"))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void meTabHeaderShowsTheLawyerThenLogOnWhenTheSessionIsGone() {
        // A reviewed lawyer named 周明. The header is expected to show that name and 0 published
        // demands, and the stored authentication flag is expected to be 1.
        lawyer("13700000101", "周明", "44030201020100101");
        IndexActivity index = meTab();
        TextView name = (TextView) index.findViewById(R.id.tvUserName);
        waitFor(() -> name.getText().toString().equals("周明"));
        System.out.println("B1 Me tab shows:\n" + texts(index.findViewById(R.id.scroll_view)));
        assertEquals("0", ((TextView) index.findViewById(R.id.tvPublishDemand)).getText().toString());
        assertEquals(1, UserPrefs.getInstance().getLoginAuthentication());

        // With an expired token, the refresh broadcast (action REFRESH_ME_FRAGMENG as written)
        // makes the header fall back to 登录/注册 and clears the stored token.
        UserPrefs.token = "expired";
        index.sendBroadcast(new Intent("REFRESH_ME_FRAGMENG"));
        waitFor(() -> name.getText().toString().equals("登录/注册"));
        assertEquals("", UserPrefs.getInstance().getLoginUserToken());
    }

    @Test
    public void profileDetailOfALawyer() {
        lawyer("13700000102", "吴芳", "44030201020080102");
        IndexActivity index = meTab();
        // Waits for the authentication flag so the header tap opens a detail that includes the
        // lawyer's authentication section.
        waitFor(() -> UserPrefs.getInstance().getLoginAuthentication() == 1);
        index.findViewById(R.id.ivBackground).performClick();
        MyUserInfoDetailActivity detail = start(MyUserInfoDetailActivity.class, expect(index, MyUserInfoDetailActivity.class));
        TextView card = (TextView) detail.findViewById(R.id.tvCardNumber);
        waitFor(() -> card.getText().length() > 0);
        System.out.println("B2 detail shows:\n" + texts(detail.getWindow().getDecorView()));
        assertEquals("44030201020080102", card.getText().toString());
        // The region and firm come from the lawyer helper, and its industry ids 101 and 104 are
        // shown as 合同纠纷,劳动争议.
        assertEquals("广东省-深圳市-南山区", text(detail, R.id.tvRegion));
        assertEquals("合同纠纷,劳动争议", text(detail, R.id.tvSkill));
        assertEquals("南山律师事务所", text(detail, R.id.tvFirm));
        detail.findViewById(R.id.btnAuth).performClick();
        expect(detail, AuthenticationActivity.class);
    }

    @Test
    public void changeNickname() {
        MyUserInfoDetailActivity detail = detailOfNewUser("13700000103");
        // A user without an authentication sees neither the authentication info nor its button.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutAuthInfo).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnAuth).getVisibility());
        detail.findViewById(R.id.layoutUserNick).performClick();
        Intent open = expect(detail, UpdateUserNickActivity.class);
        UpdateUserNickActivity nick = start(UpdateUserNickActivity.class, open);
        EditText edit = (EditText) nick.findViewById(R.id.etUserNick);
        // The nickname field starts with the phone, which is a new user's nickname; saving it
        // unchanged and saving it empty are both refused with toasts.
        assertEquals("13700000103", edit.getText().toString());
        nick.findViewById(R.id.btnSaveNick).performClick();
        assertEquals("你的昵称没有变化哦~", lastToast());
        edit.setText("");
        nick.findViewById(R.id.btnSaveNick).performClick();
        assertEquals("昵称不能为空", lastToast());
        edit.setText("小周");
        System.out.println("B3 nickname screen shows:\n" + texts(nick.getWindow().getDecorView()));
        nick.findViewById(R.id.btnSaveNick).performClick();
        waitForToast("修改昵称成功~");
        // The nickname screen's result is handed back so the detail shows the new name, and the
        // account JSON must then contain it.
        returnResult(detail, open, nick);
        assertEquals("小周", text(detail, R.id.tvMyNickName));
        assertTrue(account().contains("\"NickName\":\"小周\""));
    }

    @Test
    public void changeAvatarAfterTheNickname() {
        MyUserInfoDetailActivity detail = detailOfNewUser("13700000104");
        detail.findViewById(R.id.layoutUserNick).performClick();
        Intent open = expect(detail, UpdateUserNickActivity.class);
        UpdateUserNickActivity nick = start(UpdateUserNickActivity.class, open);
        ((EditText) nick.findViewById(R.id.etUserNick)).setText("老吴");
        nick.findViewById(R.id.btnSaveNick).performClick();
        waitForToast("修改昵称成功~");
        returnResult(detail, open, nick);

        detail.findViewById(R.id.layoutHeaderFace).performClick();
        pickPhoto(detail);
        // Waits until the account holds an uploaded image path under /files/img, then checks that
        // the nickname saved just before is still there.
        waitFor(() -> account().contains("/files/img"));
        String account = account();
        System.out.println("B4 account after the avatar change: " + account);
        assertTrue(account.contains("\"NickName\":\"老吴\""));
    }

    @Test
    public void pickAtMostFourIndustries() {
        register("13700000105", PWD);
        logon("13700000105", PWD);
        AuthenticationActivity auth = start(AuthenticationActivity.class);
        auth.findViewById(R.id.editIndustry).performClick();
        Intent open = expect(auth, IndustryActivity.class);
        IndustryActivity industry = start(IndustryActivity.class, open);
        ListView menu = (ListView) industry.findViewById(R.id.listMenu);
        ListView content = (ListView) industry.findViewById(R.id.listContent);
        waitFor(() -> content.getAdapter() != null);
        // Save starts disabled until an industry is picked.
        assertTrue(!industry.findViewById(R.id.btnSave).isEnabled());
        // Three items in the first group plus item 0 of group 1 make four; the fifth pick, item 1
        // of group 1, is refused with the limit toast.
        for (int i = 0; i < 3; i++) content.performItemClick(null, i, 0);
        menu.performItemClick(null, 1, 0);
        content.performItemClick(null, 0, 0);
        content.performItemClick(null, 1, 0);
        assertEquals("最多只能选择4个擅长领域", lastToast());
        System.out.println("B5 industry screen shows:\n" + texts(industry.getWindow().getDecorView()));
        // Back with a selection asks whether to save it; the test then saves through the button
        // instead of the dialog.
        industry.findViewById(R.id.btnBack).performClick();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("是否保存已选择的擅长领域？"));
        industry.findViewById(R.id.btnSave).performClick();
        Intent result = Shadows.shadowOf(industry).getResultIntent();
        // Names are joined with 、 and ids with commas, in pick order.
        assertEquals("合同纠纷、婚姻家庭、房产纠纷、刑事辩护", result.getStringExtra("selectedIndustry"));
        assertEquals("101,102,103,201", result.getStringExtra("selectedIndtustryId"));
        returnResult(auth, open, industry);
        assertEquals("合同纠纷、婚姻家庭、房产纠纷、刑事辩护", text(auth, R.id.editIndustry));
    }

    @Test
    public void lawyerAuthenticationOpensTheGatedScreens() throws IOException {
        register("13700000106", PWD);
        logon("13700000106", PWD);
        IndexActivity index = meTab();
        waitFor(() -> ((TextView) index.findViewById(R.id.tvUserName)).getText().toString().equals("13700000106"));
        // Before authentication the wallet button opens AuthenticationActivity; after the review
        // it opens MyWalletActivity.
        index.findViewById(R.id.btnMyWallet).performClick();
        AuthenticationActivity auth = start(AuthenticationActivity.class, expect(index, AuthenticationActivity.class));
        fillAuthentication(auth, "郑律", "44030201020150106");
        System.out.println("C1 authentication shows:\n" + texts(auth.getWindow().getDecorView()));
        auth.findViewById(R.id.btnAddAuthentication).performClick();
        // Confirming the success dialog finishes the screen; the header then reloads with the
        // authenticated name 郑律 and the flag becomes 1.
        AlertDialog done = waitForDialog("提交成功");
        System.out.println("C1 submit shows: " + texts(done.getWindow().getDecorView()));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(auth::isFinishing);
        waitFor(() -> UserPrefs.getInstance().getLoginAuthentication() == 1);
        waitFor(() -> ((TextView) index.findViewById(R.id.tvUserName)).getText().toString().equals("郑律"));
        index.findViewById(R.id.btnMyWallet).performClick();
        expect(index, MyWalletActivity.class);
    }

    @Test
    public void authenticationChecksAndReviewCodes() throws IOException {
        // 冯清 is reviewed first with card 44030201020150107, so a second user submitting that card
        // is refused later.
        lawyer("13700000107", "冯清", "44030201020150107");
        register("13700000108", PWD);
        logon("13700000108", PWD);
        AuthenticationActivity auth = start(AuthenticationActivity.class);
        auth.findViewById(R.id.btnAddAuthentication).performClick();
        assertEquals("请上传律师执业证照片", lastToast());
        fillAuthentication(auth, "冯清", "44030201020150107");
        // Each case is a field's id name, a bad value and the toast it must cause. The field is
        // restored after each case, so only one field is invalid at a time. A 16-digit card and a
        // 17-character card ending in a letter both get the 17-digit message.
        String[][] cases = {{"editUserName", "", "请输入真实姓名"}, {"editAttorneyCardId", "4403020102015010", "请输入17位执业证号"},
                {"editAttorneyCardId", "4403020102015010a", "请输入17位执业证号"}, {"editLawyerFirm", "", "请输入所在律师事务所"},
                {"editLawyerRegion", "", "请选择所在地区"}, {"editIndustry", "", "请选择擅长领域"}};
        for (String[] c : cases) {
            TextView field = (TextView) auth.findViewById(auth.getResources().getIdentifier(c[0], "id", auth.getPackageName()));
            CharSequence kept = field.getText();
            field.setText(c[1]);
            auth.findViewById(R.id.btnAddAuthentication).performClick();
            assertEquals(c[2], lastToast());
            field.setText(kept);
        }
        // All fields are valid but the card is already taken; with card 44030201020150108 the
        // submission goes through.
        auth.findViewById(R.id.btnAddAuthentication).performClick();
        waitForToast("该执业证号已被认证");
        fill(auth, R.id.editAttorneyCardId, "44030201020150108");
        auth.findViewById(R.id.btnAddAuthentication).performClick();
        waitForDialog("提交成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second submission by the same user, with yet another card, is expected to fail; the
        // count below requires its failure toast to be shown exactly once.
        AuthenticationActivity again = start(AuthenticationActivity.class);
        fillAuthentication(again, "冯清", "44030201020150109");
        again.findViewById(R.id.btnAddAuthentication).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("认证失败，请稍后重试", lastToast());
        assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(t -> t.getView() != null && texts(t.getView()).trim().equals("认证失败，请稍后重试")).count());
    }

    @Test
    public void licenceCropArrivesAfterTheScreenWasRecreated() throws IOException {
        // The controller is kept so the screen can be recreated while the crop step is pending.
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class, new Intent()).setup();
        AuthenticationActivity auth = controller.get();
        auth.findViewById(R.id.btnUploadAuthentication).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_continue).performClick();
        pickPhoto(auth);
        Intent crop = nextStarted(auth);
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop screen runs, so the picked file is copied to the crop's output path in its
        // place.
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result goes to the recreated instance, and the button reading 重新选择 shows that the
        // new instance accepted the cropped photo.
        AuthenticationActivity recreated = controller.recreate().get();
        Shadows.shadowOf(recreated).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("重新选择", text(recreated, R.id.btnUploadAuthentication));
    }

    @Test
    public void industryPageWithNoGroupsOrAFailedList() throws Exception {
        // A success status with an empty IndustryInfo list; the screen must still load and close
        // its progress dialog with no groups.
        String none = "{\"Status\":{\"StatusCode\":\"100000000\",\"StatusMessage\":\"success\"},\"Result\":{\"IndustryInfo\":[]}}";
        try (AutoCloseable empty = answer("lawyer/getAllIndustry", 200, none)) {
            start(IndustryActivity.class);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // A 500 answer also closes the dialog and leaves the load-failure toast.
        try (AutoCloseable failing = answer("lawyer/getAllIndustry", 500, "")) {
            start(IndustryActivity.class);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("获取数据失败，请稍后重试", lastToast());
    }

    @Test
    public void headerWaitsForTheProfileAndLeavingBeforeItsAnswerIsSafe() throws Exception {
        register("13700000109", PWD);
        // While profile loads fail, the Me tab is opened logged out and then again logged on.
        // After a second, the header tap starts nothing, because no profile has arrived.
        try (AutoCloseable down = answer("user/getUserInfo", 500, "")) {
            meTab();
            logon("13700000109", PWD);
            IndexActivity index = meTab();
            settle();
            index.findViewById(R.id.ivBackground).performClick();
            assertNull(nextStarted(index));
        }
        // Once profiles load again, the tab is switched away and back and the screen destroyed
        // right away; settling afterwards lets any late answer arrive after the destroy, and the
        // test passes if that throws nothing.
        ActivityController<IndexActivity> screen = Robolectric.buildActivity(IndexActivity.class).setup();
        TabHost tabs = (TabHost) screen.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("tag_me");
        waitFor(() -> screen.get().findViewById(R.id.tvUserName) != null && text(screen.get(), R.id.tvUserName).equals("13700000109"));
        tabs.setCurrentTabByTag("tag_index");
        tabs.setCurrentTabByTag("tag_me");
        screen.pause().stop().destroy();
        settle();
    }

    /** Lets the stand-in's answers arrive and run for a second. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Licence photo (picked, then cropped by the device's crop screen), name, industries, card, firm and region. */
    private static void fillAuthentication(AuthenticationActivity auth, String name, String card) throws IOException {
        // The licence image opens a notice whose continue button leads to the photo sheet.
        auth.findViewById(R.id.ivAuthentication).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_continue).performClick();
        pickPhoto(auth);
        Intent crop = nextStarted(auth);
        // The picked photo is sent to the system crop action. The test plays that screen's part by
        // copying the picked file to EXTRA_OUTPUT and returning RESULT_OK.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Shadows.shadowOf(auth).receiveResult(crop, Activity.RESULT_OK, new Intent());

        fill(auth, R.id.editUserName, name);
        auth.findViewById(R.id.editIndustry).performClick();
        Intent open = expect(auth, IndustryActivity.class);
        IndustryActivity industry = start(IndustryActivity.class, open);
        ListView content = (ListView) industry.findViewById(R.id.listContent);
        waitFor(() -> content.getAdapter() != null);
        // Picks only the first item of the first group.
        content.performItemClick(null, 0, 0);
        industry.findViewById(R.id.btnSave).performClick();
        returnResult(auth, open, industry);
        fill(auth, R.id.editAttorneyCardId, card);
        fill(auth, R.id.editLawyerFirm, "福田律师事务所");
        auth.findViewById(R.id.editLawyerRegion).performClick();
        // The region comes from a popup of three wheels, read back when btn_myinfo_sure is
        // clicked.
        View wheels = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheels.findViewById(R.id.wv_address_province)).setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.wv_address_city)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.wv_address_area)).setCurrentItem(1);
        wheels.findViewById(R.id.btn_myinfo_sure).performClick();
    }

    /** Photo sheet "从手机相册选择", then the picker with the device's first picture chosen. */
    private static void pickPhoto(Activity from) {
        // The sheet is the latest dialog, and the click helper searches it for the item's text.
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.getWindow().getDecorView(), "从手机相册选择");
        Intent open = expect(from, PhotoPickerActivity.class);
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, open);
        // The box's first child is the picture list, where item 0 is picked; its second child is
        // then clicked.
        ViewGroup box = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) box.getChildAt(0)).performItemClick(null, 0, 0);
        box.getChildAt(1).performClick();
        returnResult(from, open, picker);
    }

    private static void click(View view, String text) {
        // Walks the tree depth-first, and every TextView with exactly this text is clicked, not
        // only the first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static void returnResult(Activity to, Intent request, Activity from) {
        // Robolectric does not route results, so the finished screen's code and intent are
        // delivered to the requester under the original request intent.
        Shadows.shadowOf(to).receiveResult(request, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }

    /** Registers, logs on, and has the server review a valid authentication (Guangdong, Shenzhen, Nanshan; 101 and 104). */
    private static void lawyer(String phone, String name, String card) {
        // Unlike the LawyerTest helper, this one leaves the lawyer logged on, since its callers
        // then open that lawyer's own screens.
        register(phone, PWD);
        logon(phone, PWD);
        call(h -> ApiProvider.getCommonApi().saveAuthentication(name, "广东省", "深圳市", "南山区", card, "南山律师事务所", "101,104", "", h));
    }

    private static MyUserInfoDetailActivity detailOfNewUser(String phone) {
        register(phone, PWD);
        logon(phone, PWD);
        IndexActivity index = meTab();
        // A new user's header shows the phone until a nickname is set.
        waitFor(() -> ((TextView) index.findViewById(R.id.tvUserName)).getText().toString().equals(phone));
        index.findViewById(R.id.ivBackground).performClick();
        return start(MyUserInfoDetailActivity.class, expect(index, MyUserInfoDetailActivity.class));
    }

    /** The logged-on user's account as the server holds it. */
    private static String account() {
        // Fetches the logged-on user's record through getUserInfo and returns the raw JSON, which
        // callers search for fields such as "NickName".
        return call(h -> ApiProvider.getUserApi().getUserInfo(UserPrefs.getInstance().getLoginUserId(), h));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
