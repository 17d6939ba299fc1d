/*
 * Robolectric tests of the wallet screens against the test server. Each test makes a lawyer
 * account whose authentication the server has accepted, sets its balance step by step with
 * setBalance, and opens MyWalletActivity from the Me tab. Each setBalance call shows up as one
 * record whose amount is the difference from the previous balance, and the asserted strings rely
 * on this. Record pages are MyWalletDetailActivity fragments told apart by their filterType
 * argument (0, 1 and 2 for the three tabs in order). page finds them and waits until a list holds
 * the expected row count and its loading bar is gone.
 */
package cn.melrerix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.CashingActivity;
import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.activity.MyWalletActivity;
import cn.melrerix.app.activity.MyWalletDetailActivity;
import cn.melrerix.app.activity.MyWalletRecordItemDetailActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.net.ResponseHandler;
import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** H1-H4: the wallet, its records, one record, and cashing out to Alipay. */
public class WalletTest extends AppTest {

    @Test
    public void walletShowsBalanceOfNewestRecordAndFiveNewestRows() {
        int id = lawyer("13200000001");
        // Balances 100, 250, 200, 500, 480 and 300.5 give records +100, +150, -50, +300, -20 and
        // -179.5. The total shows the newest balance, ￥300.5, and the list keeps the newest five.
        // So -179.5, +300 and the balance 250 of the +150 row appear, while the oldest +100 does
        // not.
        for (double balance : new double[]{100, 250, 200, 500, 480, 300.5}) server.setBalance(id, balance);
        MyWalletActivity wallet = openWallet();
        String shown = texts(wallet.getWindow().getDecorView());
        System.out.println("H1 wallet shows:\n" + shown);
        assertEquals("￥300.5", text(wallet, R.id.tvTotalAmount));
        ListView list = (ListView) wallet.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(shown.contains("- 179.5\n") && shown.contains("余额 300.5\n") && shown.contains("+ 300\n")
                && shown.contains("余额 250\n") && !shown.contains("+ 100\n"));
    }

    @Test
    public void allRecordsInTabsAllIncomeExpense() {
        int id = lawyer("13200000002");
        // Balances 100, 250 and 200 give +100, +150 and -50. The all, income and expense pages
        // must therefore hold 3, 2 and 1 rows.
        for (double balance : new double[]{100, 250, 200}) server.setBalance(id, balance);
        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.btnAllRecord).performClick();
        MyWalletDetailActivity all = start(MyWalletDetailActivity.class, nextStarted(wallet));
        TabLayout tabs = (TabLayout) all.findViewById(R.id.sliding_tabs);
        String[] pages = new String[3];
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"全部", "收入", "支出"}[i], tabs.getTabAt(i).getText());
            // Each tab is selected before its page is waited on.
            tabs.getTabAt(i).select();
            pages[i] = pageTexts(all, i, i == 0 ? 3 : i == 1 ? 2 : 1);
            System.out.println("H2 tab " + tabs.getTabAt(i).getText() + " shows:\n" + pages[i]);
        }
        assertTrue(pages[0].contains("- 50\n") && pages[0].contains("+ 150\n") && pages[0].contains("+ 100\n"));
        assertTrue(pages[1].contains("+ 150\n") && pages[1].contains("+ 100\n") && !pages[1].contains("- "));
        // The expense row carries the balance after its change, 200.
        assertTrue(pages[2].contains("- 50\n") && pages[2].contains("余额 200\n") && !pages[2].contains("+ "));
    }

    @Test
    public void recordsPageOnAndEveryListStartsOnItsFirstPage() {
        int id = lawyer("13200000008");
        // Twelve alternating balances give twelve records: +100 and -50, then +50 and -50 in turn.
        // That makes six incomes and six expenses.
        for (int i = 1; i <= 12; i++) server.setBalance(id, i % 2 == 1 ? 100 : 50);
        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.btnAllRecord).performClick();
        Intent intent = nextStarted(wallet);
        MyWalletDetailActivity all = start(MyWalletDetailActivity.class, intent);
        // The first page holds ten rows. Selecting the last row and reporting an idle scroll makes
        // the list load the next page, bringing it to all 12.
        Fragment first = page(all, 0, 10);
        ListView list = ((PullToRefreshListView) first.getView().findViewById(R.id.list)).getRefreshableView();
        list.setSelection(9);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) first).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        page(all, 0, 12);
        ((TabLayout) all.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        // The expense tab then shows its six rows.
        page(all, 2, 6);

        // After leaving, starting the screen again with the same Intent must begin with only the
        // first ten rows.
        all.findViewById(R.id.btnBack).performClick();
        page(start(MyWalletDetailActivity.class, intent), 0, 10);
    }

    @Test
    public void recordsLoadEachPageOnceAndLeavingBeforeAnAnswerIsSafe() {
        int id = lawyer("13200000009");
        // With 21 records and pages of ten, one more page gives 20 rows; a second fetch would push
        // the count past 20.
        for (int i = 1; i <= 21; i++) server.setBalance(id, i % 2 == 1 ? 100 : 50);
        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.btnAllRecord).performClick();
        ActivityController<MyWalletDetailActivity> screen = Robolectric.buildActivity(MyWalletDetailActivity.class, nextStarted(wallet)).setup();
        Fragment first = page(screen.get(), 0, 10);
        PullToRefreshListView pull = (PullToRefreshListView) first.getView().findViewById(R.id.list);
        ListView list = pull.getRefreshableView();
        list.setSelection(9);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) first).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ((AbsListView.OnScrollListener) first).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two idle scroll reports were sent. After settling, the list must still hold exactly 20
        // rows, so the second report fetched nothing more.
        page(screen.get(), 0, 20);
        settle();
        assertEquals(20, list.getAdapter().getCount());

        // A refresh is started and the screen destroyed before its answer returns. settle lets
        // that answer arrive after destruction, and the test only needs nothing to throw.
        pull.setRefreshing();
        screen.pause().stop().destroy();
        settle();
    }

    @Test
    public void recordDetail() {
        int id = lawyer("13200000003");
        // A single balance of 88.8 gives one +88.8 record at row 0. Its detail screen shows the
        // amount, the balance, a yyyy-MM-dd date and the server's description.
        server.setBalance(id, 88.8);
        MyWalletActivity wallet = openWallet();
        ListView list = (ListView) wallet.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = nextStarted(wallet);
        assertEquals(MyWalletRecordItemDetailActivity.class.getName(), intent.getComponent().getClassName());
        MyWalletRecordItemDetailActivity detail = start(MyWalletRecordItemDetailActivity.class, intent);
        System.out.println("H3 record detail shows:\n" + texts(detail.getWindow().getDecorView()));
        assertEquals("+ 88.8", text(detail, R.id.tvPayAmount));
        assertEquals("余额 88.8", text(detail, R.id.tvPayAmountInfo));
        assertTrue(text(detail, R.id.tvPayDate).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertEquals("余额调整（测试）", text(detail, R.id.tvDescription));
    }

    @Test
    public void withdrawLowersBalanceAndShowsRecord() {
        int id = lawyer("13200000004");
        server.setBalance(id, 300);
        MyWalletActivity wallet = openWallet();
        CashingActivity cashing = openCashing(wallet);
        fill(cashing, "100", "cash@example.com", "张三");
        // An amount of 100 less the 0.6% fee is 99.4, and this is shown before submitting.
        assertEquals("由于微信和支付宝在商户结算时会收取0.6%的服务费，您实际的提现金额为：￥99.4", text(cashing, R.id.tvTips));
        // Submitting opens a confirm dialog whose positive button sends the request. The screen
        // then finishes with RESULT_OK.
        cashing.findViewById(R.id.btnCashing).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("H4 cashing shows:\n" + texts(cashing.getWindow().getDecorView())
                + "dialog: " + Shadows.shadowOf(dialog).getMessage() + " / " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText()
                + " / " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("您的提现申请将在48小时内为您处理", Shadows.shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(cashing::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cashing).getResultCode());

        // Delivering the result to the wallet must make it reload. 300 - 100 leaves ￥200, and the
        // new -100 record with balance 200 is listed above the earlier +300 record.
        Shadows.shadowOf(wallet).receiveResult(cashing.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> "￥200".equals(text(wallet, R.id.tvTotalAmount)));
        String shown = texts(wallet.getWindow().getDecorView());
        System.out.println("H4 wallet after withdrawing shows:\n" + shown);
        assertTrue(shown.indexOf("- 100\n") < shown.indexOf("余额 200\n") && shown.indexOf("余额 200\n") < shown.indexOf("+ 300\n"));
    }

    @Test
    public void withdrawChecksAndServerRefusal() {
        int id = lawyer("13200000005");
        server.setBalance(id, 300);
        CashingActivity cashing = openCashing(openWallet());
        // Kept to prove that none of the cases below opens a new confirm dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Each case is amount, account, name and expected toast. 300.01 exceeds the 300 balance,
        // and 0, an empty string and a lone dot are not valid amounts. An empty account or name
        // each gets its own toast.
        String[][] cases = {
                {"300.01", "cash@example.com", "张三", "请输入正确的提现金额"},
                {"0", "cash@example.com", "张三", "请输入正确的提现金额"},
                {"50", "", "张三", "请输入要提现的支付宝账号"},
                {"50", "cash@example.com", "", "请输入要提现的支付宝真实姓名"},
                {"", "cash@example.com", "张三", "请输入正确的提现金额"},
                {".", "cash@example.com", "张三", "请输入正确的提现金额"}};
        for (String[] c : cases) {
            fill(cashing, c[0], c[1], c[2]);
            cashing.findViewById(R.id.btnCashing).performClick();
            assertEquals(c[3], lastToast());
            assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        }

        // The server balance drops to 20 while the screen still holds 300, so an amount of 300
        // passes the local check. The server's refusal must then show as a toast, leaving the
        // screen open with its button enabled again.
        server.setBalance(id, 20);
        fill(cashing, "300", "cash@example.com", "张三");
        cashing.findViewById(R.id.btnCashing).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("余额不足");
        assertFalse(cashing.isFinishing());
        assertTrue(cashing.findViewById(R.id.btnCashing).isEnabled());
    }

    @Test
    public void emptyWalletHasNothingToWithdrawAndNoRecords() {
        // Without any setBalance call the total shows ￥0 and any amount, such as 10, fails the
        // amount check. The all-records page then has no rows and shows its empty-list text.
        lawyer("13200000006");
        MyWalletActivity wallet = openWallet();
        assertEquals("￥0", text(wallet, R.id.tvTotalAmount));
        CashingActivity cashing = openCashing(wallet);
        fill(cashing, "10", "cash@example.com", "张三");
        cashing.findViewById(R.id.btnCashing).performClick();
        assertEquals("请输入正确的提现金额", lastToast());

        wallet.findViewById(R.id.btnAllRecord).performClick();
        MyWalletDetailActivity all = start(MyWalletDetailActivity.class, nextStarted(wallet));
        assertTrue(pageTexts(all, 0, 0).contains("暂无记录"));
    }

    @Test
    public void walletNeedsLogonThenAuthentication() {
        IndexActivity index = meTab();
        // Logged out, the wallet button leads to LogonActivity.
        index.findViewById(R.id.btnMyWallet).performClick();
        assertEquals(LogonActivity.class.getName(), nextStarted(index).getComponent().getClassName());

        register("13200000007", "pass1234");
        logon("13200000007", "pass1234");
        IndexActivity again = meTab();
        // Waiting for the phone number in tvUserName makes sure the profile has loaded. An account
        // without accepted authentication is then sent to AuthenticationActivity.
        waitFor(() -> "13200000007".equals(text(again, R.id.tvUserName)));
        again.findViewById(R.id.btnMyWallet).performClick();
        assertEquals(AuthenticationActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** Lets the stand-in's answers arrive and run for a second. */
    private static void settle() {
        // Uses wall-clock time, so it always waits a full second however quickly the answers come.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static IndexActivity meTab() {
        // Selecting the Me tab by tag and idling the main looper gets its buttons ready before a
        // click.
        IndexActivity index = start(IndexActivity.class);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_me");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    /** A logged-on user whose lawyer authentication the server has accepted; returns the user's id. */
    private static int lawyer(String phone) {
        // Registers and logs on with a fixed password, then saves an authentication. Its fifth
        // argument is a fixed prefix plus the phone from its fourth character on, so each phone
        // gives a different value.
        int id = register(phone, "pass1234");
        logon(phone, "pass1234");
        // A one-element array lets the anonymous callback set the flag that waitFor polls, because
        // captured locals must be effectively final.
        boolean[] done = {false};
        ApiProvider.getCommonApi().saveAuthentication("王律师", "北京市", "北京市", "朝阳区", "110102015" + phone.substring(3),
                "北京金诚律师事务所", "101", "", new ResponseHandler<String>() {
                    @Override
                    public void onSuccess(String data, Header[] headers, int statusCode) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(String data, Header[] headers, int statusCode) {
                        // A refusal throws an AssertionError from the callback instead of setting
                        // the flag.
                        throw new AssertionError("authentication refused: " + data);
                    }
                });
        waitFor(() -> done[0]);
        return id;
    }

    /** Me tab, which loads the profile (and with it the authentication), then 我的钱包. */
    private static MyWalletActivity openWallet() {
        IndexActivity index = meTab();
        // The Me tab's profile load sets the stored authentication. The wallet button is clicked
        // only after that value is above zero, so the click reaches MyWalletActivity instead of
        // AuthenticationActivity.
        waitFor(() -> UserPrefs.getInstance().getLoginAuthentication() > 0);
        index.findViewById(R.id.btnMyWallet).performClick();
        Intent intent = nextStarted(index);
        assertEquals(MyWalletActivity.class.getName(), intent.getComponent().getClassName());
        MyWalletActivity wallet = start(MyWalletActivity.class, intent);
        // Returns once the wallet's loading bar is gone, so callers can read the balance and rows
        // straight away.
        waitFor(() -> wallet.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        return wallet;
    }

    private static CashingActivity openCashing(MyWalletActivity wallet) {
        // The cash button must start CashingActivity, which is then started from that Intent.
        wallet.findViewById(R.id.btnCash).performClick();
        Intent intent = nextStarted(wallet);
        assertEquals(CashingActivity.class.getName(), intent.getComponent().getClassName());
        return start(CashingActivity.class, intent);
    }

    /**
     * Fills amount, Alipay account and real name in that order; passing an empty string clears a
     * field.
     */
    private static void fill(CashingActivity cashing, String amount, String account, String name) {
        ((EditText) cashing.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) cashing.findViewById(R.id.etAlipayAccount)).setText(account);
        ((EditText) cashing.findViewById(R.id.etUserName)).setText(name);
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a String; the cast fails if the id names another kind
        // of view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the page of the given filter type shows, once its list holds the expected number of rows. */
    private static String pageTexts(MyWalletDetailActivity activity, int filterType, int rows) {
        // Collects the texts under the matching page fragment's root view after page has finished
        // waiting.
        return texts(page(activity, filterType, rows).getView());
    }

    private static Fragment page(MyWalletDetailActivity activity, int filterType, int rows) {
        // Fragments are matched by their filterType argument. Null entries in the fragment
        // manager's list are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getArguments().getInt("filterType") == filterType) {
                ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
                // Both the row count and a hidden loading bar are required, so a page still
                // loading more rows is not taken as done.
                waitFor(() -> list.getAdapter().getCount() == rows && f.getView().findViewById(R.id.loading_bar).getVisibility() == View.GONE);
                return f;
            }
        }
        // Reached when no fragment carries the requested filterType.
        throw new AssertionError("no page " + filterType);
    }
}
