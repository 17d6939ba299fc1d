/*
 * Drives demands through their life cycle on screen under Robolectric. Each test publishes a
 * demand through the API as the publisher and moves it by direct API calls to the state under
 * test. It then opens the list and detail activities, clicks their buttons and checks toasts,
 * visibility and status text. The helper as logs on one of two fixed accounts and registers and
 * authenticates it only when the server has no user for that phone. demand, takenPaidDemand and
 * designatedDemand build on each other: published, then paid from balance and taken, then the
 * lawyer chosen. openFrom taps the demand's row in a list screen and starts the detail from the
 * intent the tap produced.
 */
package cn.melrerix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.melrerix.app.activity.DemandDetailActivity;
import cn.melrerix.app.activity.EvaluateLawyerActivity;
import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.activity.LawyerDetailActivity;
import cn.melrerix.app.activity.MyDemandListActivity;
import cn.melrerix.app.activity.MyRobDemandActivity;
import cn.melrerix.app.activity.MyWalletActivity;
import cn.melrerix.app.activity.PayDemandActivity;
import cn.melrerix.app.activity.PaySuccessActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.callback.StringCallback;
import cn.melrerix.app.constant.ApiConstants;
import cn.melrerix.app.model.APIModel.DemandListAPIModel;
import cn.melrerix.app.pay.PayHelper;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.wxapi.WXPayEntryActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The demand life cycle (take, cancel, designate, pay, close, complete, evaluate) and paying for a demand. */
public class DemandLifeTest extends AppTest {
    /**
     * Two fixed accounts used by every test here; since as registers a phone only when the server
     * lacks it, later tests reuse the same users and whatever balances they were left with.
     */
    private static final String PUBLISHER = "13500000001", LAWYER = "13500000002", PASSWORD = "pass1234";

    /**
     * Home tab path: an untaken demand (rank 0) is opened by the lawyer from the index list and
     * taken with the button, which hides once the detail reloads and shows the taker in the lawyer
     * row.
     */
    @Test
    public void lawyerTakesDemandFromHomeList() {
        int id = demand("房屋买卖合同纠纷", 0);
        as(LAWYER);
        IndexActivity index = start(IndexActivity.class);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_index");
        // The tab's fragment builds its list view asynchronously, so openFrom would find no list
        // before this wait.
        waitFor(() -> index.findViewById(R.id.list) != null);
        DemandDetailActivity detail = openFrom(index, id);
        System.out.println("D7 detail before taking:\n" + texts(detail.getWindow().getDecorView()));
        View take = detail.findViewById(R.id.btnResolveDemand);
        assertEquals(View.VISIBLE, take.getVisibility());
        // The take request answers asynchronously; the success toast is awaited first, then the
        // button hiding after the detail reloads.
        take.performClick();
        waitForToast("恭喜抢单成功！");
        waitFor(() -> take.getVisibility() == View.GONE);
        // row builds a fresh receiving-lawyer row from the adapter, so it shows the authenticated
        // name that as saved for the lawyer.
        assertTrue(texts(row(detail)).contains("李明"));
        System.out.println("D7 after taking:\n" + texts(detail.getWindow().getDecorView()) + texts(row(detail)));
    }

    /**
     * The lawyer takes the demand by API, opens it from the taken-demands screen, and cancels
     * through the row; once the detail reloads the whole lawyer list is hidden.
     */
    @Test
    public void lawyerCancelsTaking() {
        int id = demand("借款合同纠纷", 0);
        as(LAWYER);
        call(h -> ApiProvider.getLawyerApi().resolveDemand(id, h));
        DemandDetailActivity detail = openFrom(start(MyRobDemandActivity.class), id);
        View row = row(detail);
        // The choose tools in the row are expected hidden for the lawyer who took the demand; only
        // the cancel button is used here.
        assertEquals(View.GONE, row.findViewById(R.id.layoutMyChooseTools).getVisibility());
        row.findViewById(R.id.btnCancelResolveDemand).performClick();
        // The cancel button opens an action sheet; sheet clicks the item with this text and
        // asserts the dialog closed afterwards.
        sheet("取消协助");
        waitForToast("成功取消协助");
        waitFor(() -> detail.findViewById(R.id.layoutLawyerList).getVisibility() == View.GONE);
        System.out.println("D8 after cancelling:\n" + texts(detail.getWindow().getDecorView()));
    }

    /**
     * With a lawyer taken but the demand unpaid, the publisher's detail hides the take button and
     * both the designate and close tools refuse with a toast.
     */
    @Test
    public void managerToolsKeepTheirRulesWhileALawyerHasTaken() {
        int id = demand("劳动争议仲裁", 0);
        as(LAWYER);
        call(h -> ApiProvider.getLawyerApi().resolveDemand(id, h));
        as(PUBLISHER);
        DemandDetailActivity detail = openFrom(start(MyDemandListActivity.class), id);
        assertEquals(View.GONE, detail.findViewById(R.id.btnResolveDemand).getVisibility());
        row(detail).findViewById(R.id.btnResolveUser).performClick();
        // The toast is read at once, without waiting, so the refusal is shown during the click
        // itself.
        assertEquals("请先支付哦！", lastToast());
        detail.findViewById(R.id.btnCloseDemand).performClick();
        assertEquals("请联系协助律师取消协助后才能关闭任务", lastToast());
    }

    /**
     * takenPaidDemand leaves the demand paid from balance and taken; designating from the row and
     * confirming turns the status to 进行中 and shows the pay-the-lawyer button.
     */
    @Test
    public void publisherDesignatesTheLawyerOfAPaidDemand() {
        int id = takenPaidDemand("交通事故赔偿");
        as(PUBLISHER);
        DemandDetailActivity detail = openFrom(start(MyDemandListActivity.class), id);
        row(detail).findViewById(R.id.btnResolveUser).performClick();
        sheet("确定");
        waitForToast("选定律师成功");
        waitFor(() -> shown(detail, R.id.tvDemandStatus).equals("进行中"));
        assertEquals(View.VISIBLE, row(detail).findViewById(R.id.btnPayMoneyToLawyer).getVisibility());
        System.out.println("D9 after designating:\n" + texts(detail.getWindow().getDecorView()) + texts(row(detail)));
    }

    /**
     * An untaken demand can be closed: confirmation sheet, toast, status 已取消, and the tools button
     * dimmed to alpha 0.2.
     */
    @Test
    public void publisherClosesAnUntakenDemand() {
        int id = demand("离婚财产分割", 0);
        as(PUBLISHER);
        DemandDetailActivity detail = openFrom(start(MyDemandListActivity.class), id);
        detail.findViewById(R.id.btnCloseDemand).performClick();
        sheet("确定");
        waitForToast("关闭任务成功");
        waitFor(() -> shown(detail, R.id.tvDemandStatus).equals("已取消"));
        assertEquals(0.2f, detail.findViewById(R.id.btnTools).getAlpha(), 0.001);
        System.out.println("D11 after closing:\n" + texts(detail.getWindow().getDecorView()));
    }

    /**
     * designatedDemand leaves the lawyer chosen; confirming completion shows 付款完成, switches the
     * status to 已完成 and shows the evaluate button, and the lawyer's wallet then lists +500, the
     * budget demand publishes with.
     */
    @Test
    public void completingPaysTheLawyer() {
        int id = designatedDemand("商铺租赁纠纷");
        as(PUBLISHER);
        DemandDetailActivity detail = openFrom(start(MyDemandListActivity.class), id);
        row(detail).findViewById(R.id.btnPayMoneyToLawyer).performClick();
        sheet("确认完成");
        waitForToast("付款完成");
        waitFor(() -> shown(detail, R.id.tvDemandStatus).equals("已完成"));
        assertEquals(View.VISIBLE, row(detail).findViewById(R.id.btnEvaluate).getVisibility());
        as(LAWYER);
        MyWalletActivity wallet = start(MyWalletActivity.class);
        ListView records = (ListView) wallet.findViewById(R.id.list);
        // The wallet loads its records asynchronously; position 0 holds the newest record.
        waitFor(() -> records.getAdapter().getCount() > 0);
        String newest = texts(records.getAdapter().getView(0, null, records));
        // The row text is passed as the assertion message so a mismatch prints what the wallet
        // showed.
        assertTrue(newest, newest.startsWith("+ 500"));
        System.out.println("D12 lawyer's wallet shows:\n" + texts(wallet.getWindow().getDecorView()) + newest);
    }

    /**
     * Evaluation end to end: the publisher rates speed and manner, writes a text and submits;
     * after RESULT_OK the detail shows 已评价 with the rating and text, the lawyer detail shows the
     * averages, and a second submission is refused.
     */
    @Test
    public void publisherEvaluatesAndTheLawyerDetailShowsIt() {
        int id = designatedDemand("股权转让纠纷");
        // Still logged on as the publisher after designatedDemand, so completion goes through the
        // API here rather than through the button tested above.
        call(h -> ApiProvider.getLawyerApi().payMoneyToLawyer(id, h));
        DemandDetailActivity detail = openFrom(start(MyDemandListActivity.class), id);
        row(detail).findViewById(R.id.btnEvaluate).performClick();
        Intent next = nextStarted(detail);
        // Child 3 of the speed bar is the fourth star, giving speed 4.0; child 2 of the manner bar
        // gives 3.0, which the lawyer detail shows as service.
        EvaluateLawyerActivity evaluate = start(EvaluateLawyerActivity.class, next);
        ((ViewGroup) evaluate.findViewById(R.id.ratingSpeedBar)).getChildAt(3).performClick();
        ((ViewGroup) evaluate.findViewById(R.id.ratingMannerBar)).getChildAt(2).performClick();
        ((EditText) evaluate.findViewById(R.id.etContent)).setText("回复及时，专业可靠");
        System.out.println("D13 evaluation screen:\n" + texts(evaluate.getWindow().getDecorView()));
        evaluate.findViewById(R.id.btnSubmit).performClick();
        waitForToast("评价成功！");
        assertTrue(evaluate.isFinishing());
        // Robolectric does not deliver activity results by itself; handing RESULT_OK to the detail
        // is what lets it reload and show the evaluation.
        Shadows.shadowOf(detail).receiveResult(next, Activity.RESULT_OK, null);
        waitFor(() -> shown(detail, R.id.tvDemandStatus).equals("已评价"));
        assertEquals(4f, ((android.widget.RatingBar) detail.findViewById(R.id.rbSpeed)).getRating(), 0);
        assertEquals("回复及时，专业可靠", shown(detail, R.id.tvClientsDesc));

        // The lawyer info area of the row starts LawyerDetailActivity for that lawyer.
        row(detail).findViewById(R.id.layoutLawyerInfo).performClick();
        LawyerDetailActivity lawyer = start(LawyerDetailActivity.class, nextStarted(detail));
        waitFor(() -> shown(lawyer, R.id.tvSpeed).equals("4.0"));
        // Work quality shows 5.0 although its bar is not clicked on the evaluation screen.
        assertEquals("5.0", shown(lawyer, R.id.tvWorkQuality));
        assertEquals("3.0", shown(lawyer, R.id.tvService));
        System.out.println("D13 lawyer detail:\n" + texts(lawyer.getWindow().getDecorView()));

        // Restarting the evaluation with the same intent submits again for the same demand, which
        // is answered with 任务已经评价.
        EvaluateLawyerActivity again = start(EvaluateLawyerActivity.class, next);
        again.findViewById(R.id.btnSubmit).performClick();
        waitForToast("任务已经评价");
    }

    /**
     * Alipay from the demand detail: the first attempt ends unpaid, then PayTask's static paid
     * flag is set so the second reaches PaySuccessActivity; its go-to-demand button finishes the
     * old detail and opens a new one with the paid icon and dimmed tools, and paying again by
     * either method is refused.
     */
    @Test
    public void payFromDetailWithAlipay() throws Exception {
        int id = demand("土地承包合同纠纷", 0);
        as(PUBLISHER);
        DemandDetailActivity detail = openFrom(start(MyDemandListActivity.class), id);
        detail.findViewById(R.id.btnPayDemand).performClick();
        PayDemandActivity pay = start(PayDemandActivity.class, nextStarted(detail));
        System.out.println("D10 pay screen:\n" + texts(pay.getWindow().getDecorView()));
        // ￥500 is the budget demand publishes with at rank 0.
        assertEquals("￥500", shown(pay, R.id.tvMoneyAmount));
        assertEquals(String.valueOf(id), shown(pay, R.id.tvDemandId));
        pay.findViewById(R.id.btnAlipay).performClick();
        waitForToast("未完成支付");
        // The flag is static, so it is reset in finally; otherwise it would stay set for the rest
        // of the run.
        Field paidFlag = PayTask.class.getDeclaredField("paid");
        paidFlag.setAccessible(true);
        paidFlag.set(null, true);
        try {
            pay.findViewById(R.id.btnAlipay).performClick();
            waitFor(() -> Shadows.shadowOf(pay).peekNextStartedActivity() != null);
        } finally {
            paidFlag.set(null, false);
        }
        PaySuccessActivity success = start(PaySuccessActivity.class, nextStarted(pay));
        System.out.println("I2/I4 pay success screen:\n" + texts(success.getWindow().getDecorView()));
        assertEquals("￥500", shown(success, R.id.tvMoneyAmount));
        success.findViewById(R.id.btnGoDemand).performClick();
        // Going to the demand finishes the detail that started the payment, leaving only the
        // freshly started one.
        assertTrue(detail.isFinishing());
        DemandDetailActivity paid = loaded(start(DemandDetailActivity.class, nextStarted(success)));
        // Robolectric records the resource each drawable was created from, so the paid icon is
        // compared by resource id.
        assertEquals(R.mipmap.btn_already_pay, Shadows.shadowOf(((ImageView) paid.findViewById(R.id.ivNoPay)).getDrawable()).getCreatedFromResId());
        assertEquals(0.2f, paid.findViewById(R.id.btnTools).getAlpha(), 0.001);

        // The pay screen is still usable after success; both methods now meet the already-paid
        // answer, each with its own toast text.
        pay.findViewById(R.id.btnAlipay).performClick();
        waitForToast("任务已支付");
        pay.findViewById(R.id.btnBalance).performClick();
        waitForToast("任务已经支付");
    }

    /**
     * Balance payment for an express demand (rank 1), priced ￥599: with balance 0 the screen
     * reports 余额不足, and after the balance becomes 800 a restarted screen shows it, finishes on
     * payment and starts PaySuccessActivity.
     */
    @Test
    public void payFromBalance() {
        int id = demand("车辆买卖纠纷", 1);
        as(PUBLISHER);
        // The publisher's balance may have been left by other tests, so it is set to 0 rather than
        // assumed.
        server.setBalance(server.userIdByPhone(PUBLISHER), 0);
        PayDemandActivity pay = payScreen(id);
        // The balance label loads separately from the rest of the screen, so it is awaited before
        // anything is read.
        waitFor(() -> shown(pay, R.id.btnBalance).equals("余额支付（余额:￥0）"));
        assertEquals("￥599", shown(pay, R.id.tvMoneyAmount));
        pay.findViewById(R.id.btnBalance).performClick();
        waitForToast("余额不足");
        System.out.println("I1 with balance 0:\n" + texts(pay.getWindow().getDecorView()) + "toast: " + lastToast());

        server.setBalance(server.userIdByPhone(PUBLISHER), 800);
        // A new PayDemandActivity with the same intent is started so the balance label loads again
        // and shows 800.
        PayDemandActivity again = start(PayDemandActivity.class, pay.getIntent());
        waitFor(() -> shown(again, R.id.btnBalance).equals("余额支付（余额:￥800）"));
        again.findViewById(R.id.btnBalance).performClick();
        waitFor(again::isFinishing);
        Intent next = nextStarted(again);
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        PaySuccessActivity success = start(PaySuccessActivity.class, next);
        assertEquals("￥599", shown(success, R.id.tvMoneyAmount));
        // The user-centre button finishes the success screen, as the next assertion checks.
        success.findViewById(R.id.btnGoUserCenter).performClick();
        assertTrue(success.isFinishing());
    }

    /**
     * WeChat Pay: the click starts WXPayEntryActivity with an answer intent; as first answered it
     * reports 未完成支付, finishes and starts nothing, and with wxapi_errCode 0 the pay screen goes on
     * to PaySuccessActivity.
     */
    @Test
    public void payWithWeChat() {
        int id = demand("合同审查", 0);
        as(PUBLISHER);
        PayDemandActivity pay = payScreen(id);
        pay.findViewById(R.id.btnWechatPay).performClick();
        // The WeChat request is sent asynchronously, so the entry intent is peeked for until it
        // appears, then taken.
        waitFor(() -> Shadows.shadowOf(pay).peekNextStartedActivity() != null);
        Intent answer = nextStarted(pay);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, answer);
        assertEquals("未完成支付", lastToast());
        assertTrue(entry.isFinishing());
        System.out.println("I3 WeChat answered unpaid: toast " + lastToast());
        // With the entry intent already taken above, null means the unpaid answer started no
        // success screen.
        assertEquals(null, nextStarted(pay));

        // Error code 0 is the success code of WeChat's SDK; reusing the same intent with it set
        // replays the answer as paid.
        answer.putExtra("wxapi_errCode", 0);
        start(WXPayEntryActivity.class, answer);
        waitFor(() -> Shadows.shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(PaySuccessActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
    }

    /**
     * With user info and acceptDemand both answered with code 0 and an empty body, balance payment
     * shows the generic unknow_fail text.
     */
    @Test
    public void payScreenWhenTheServerAnswersWithoutAStatus() throws Exception {
        int id = demand("债务追偿咨询", 0);
        as(PUBLISHER);
        Intent open = payScreen(id).getIntent();
        // Both answers are held for the whole block, so the restarted screen loads its balance and
        // pays against them; the intent came from a screen opened under normal answers.
        try (AutoCloseable info = answer("user/getUserInfo", 0, ""); AutoCloseable pay = answer("demand/acceptDemand", 0, "")) {
            PayDemandActivity again = start(PayDemandActivity.class, open);
            again.findViewById(R.id.btnBalance).performClick();
            waitForToast(again.getString(R.string.unknow_fail));
        }
    }

    /**
     * PayHelper on its own: an empty 200 answer to the pay request shows 请求超时, checkAccount(null)
     * reports the string false through onValue, and requestPayInfo with PayTask's paid flag set
     * reports the demand id as the key of onValuePair.
     */
    @Test
    public void alipayHelperReportsEmptyAnswerAccountCheckAndPaidOrder() throws Exception {
        int id = demand("劳动合同纠纷", 0);
        PayDemandActivity pay = payScreen(id);
        // The answer is closed at the end of the block, so only this click meets the empty 200
        // body.
        try (AutoCloseable empty = answer(ApiConstants.DEMAND_PAY_PATH, 200, "")) {
            pay.findViewById(R.id.btnAlipay).performClick();
            waitForToast("请求超时");
        }
        // One-element arrays let the anonymous callback store results that the waitFor lambdas can
        // read, since locals used there must be effectively final.
        String[] value = new String[1], key = new String[1];
        PayHelper helper = new PayHelper(pay);
        helper.setCallback(new StringCallback() {
            @Override
            public void onValue(String v) {
                value[0] = v;
            }

            @Override
            public void onValuePair(String k, String v) {
                key[0] = k;
            }
        });
        // Only onValue is awaited here; onValuePair is checked after requestPayInfo.
        helper.checkAccount(null);
        waitFor(() -> value[0] != null);
        assertEquals("false", value[0]);
        Field paidFlag = PayTask.class.getDeclaredField("paid");
        paidFlag.setAccessible(true);
        paidFlag.set(null, true);
        try {
            helper.requestPayInfo(id);
            waitFor(() -> key[0] != null);
        } finally {
            paidFlag.set(null, false);
        }
        // The key arrives as the demand id in string form.
        assertEquals(String.valueOf(id), key[0]);
    }

    /**
     * The pull-to-refresh label names the last update; with Joda's clock moved three days on, it
     * shows 最后更新： with the original day's date followed by a space.
     */
    @Test
    public void pullLabelGivesTheDateOfAnUpdateThreeDaysOld() {
        demand("民间借贷纠纷", 0);
        MyDemandListActivity mine = start(MyDemandListActivity.class);
        View screen = mine.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("民间借贷纠纷"));
        String today = new DateTime().toString("yyyy-MM-dd");
        // 3 × 24 × 3600 × 1000 = 259,200,000 ms, three days, added to every Joda current time.
        DateTimeUtils.setCurrentMillisOffset(3 * 24 * 3600 * 1000L);
        try {
            ((PullToRefreshListView) mine.findViewById(R.id.list)).setRefreshing();
            assertTrue(texts(screen), texts(screen).contains("最后更新：" + today + " "));
        } finally {
            // Restored in finally so the offset cannot leak into other tests' Joda time.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Logs on; the first time, registers the user and has the lawyer authentication reviewed. */
    private static void as(String phone) {
        // Only the first call for a phone registers it; the identity number and name depend on
        // which of the two accounts this is.
        if (server.userIdByPhone(phone) == 0) {
            register(phone, PASSWORD);
            logon(phone, PASSWORD);
            String card = phone.equals(LAWYER) ? "11010201035000002" : "11010201535000001";
            String name = phone.equals(LAWYER) ? "李明" : "王芳";
            call(h -> ApiProvider.getCommonApi().saveAuthentication(name, "广东省", "深圳市", "南山区", card,
                    "广东明理律师事务所", "101", "", h));
        }
        // Every call logs on, so the current user switches even when already registered; the
        // assertion then requires the stored authentication value to be positive.
        logon(phone, PASSWORD);
        assertTrue(UserPrefs.getInstance().getLoginAuthentication() > 0);
    }

    /** Publishes a demand as AddDemandSecondActivity does (budget 500, express when rank 1). */
    private static int demand(String title, int rank) {
        // Always publishes as PUBLISHER, so callers that need the lawyer must call as afterwards.
        as(PUBLISHER);
        // Arguments follow the publish screen's request: region, type id 1, budget 500, a deadline
        // five days on, no images, and rank as a string.
        String body = call(h -> ApiProvider.getLawyerApi().addDemand(title, "广东省", "深圳市", "南山区", "1", "500",
                "需要律师协助处理", DateUtil.getFiveDaysLaterDate(), "", 0, String.valueOf(rank), h));
        try {
            // The id is read from Result.DemandId; any parse failure becomes an AssertionError
            // carrying the body, so the unexpected answer is printed.
            return new JSONObject(body).getJSONObject("Result").getInt("DemandId");
        } catch (Exception e) {
            throw new AssertionError(body);
        }
    }

    /**
     * Sets the publisher's balance to exactly the 500 budget, pays by balance, then takes the
     * demand as the lawyer; it returns with the lawyer logged on.
     */
    private static int takenPaidDemand(String title) {
        int id = demand(title, 0);
        server.setBalance(server.userIdByPhone(PUBLISHER), 500);
        call(h -> ApiProvider.getLawyerApi().payByBalance(id, h));
        as(LAWYER);
        call(h -> ApiProvider.getLawyerApi().resolveDemand(id, h));
        return id;
    }

    /**
     * Builds on takenPaidDemand and chooses the lawyer by server user id, returning with the
     * publisher logged on.
     */
    private static int designatedDemand(String title) {
        int id = takenPaidDemand(title);
        as(PUBLISHER);
        call(h -> ApiProvider.getLawyerApi().chooseResolveLawyer(id, server.userIdByPhone(LAWYER), h));
        return id;
    }

    /** D10: the publisher opens the pay screen from the demand's detail. */
    private static PayDemandActivity payScreen(int id) {
        // Works for whoever is logged on; the detail's pay button starts PayDemandActivity from
        // its intent.
        DemandDetailActivity detail = openFrom(start(MyDemandListActivity.class), id);
        detail.findViewById(R.id.btnPayDemand).performClick();
        return start(PayDemandActivity.class, nextStarted(detail));
    }

    /** Taps the demand in the list screen and opens the detail with the intent the tap produced. */
    private static DemandDetailActivity openFrom(Activity screen, int demandId) {
        // PullToRefreshListView wraps the real ListView, whose adapter holds the demand models.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        int[] position = {-1};
        // Rescans the whole adapter on each poll until the id appears, since the list loads
        // asynchronously; if the id occurred twice the last position would win.
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof DemandListAPIModel.ResultModel.DemandListModel
                        && ((DemandListAPIModel.ResultModel.DemandListModel) item).getDemandId() == demandId) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        // A null view is passed; the item click carries only the found position.
        list.performItemClick(null, position[0], 0);
        return loaded(start(DemandDetailActivity.class, nextStarted(screen)));
    }

    private static DemandDetailActivity loaded(DemandDetailActivity detail) {
        // An empty title means the detail has not received its data yet.
        waitFor(() -> !shown(detail, R.id.tvDemandTitle).isEmpty());
        return detail;
    }

    /** The first receiving-lawyer row, as the detail's list adapter builds it. */
    private static View row(DemandDetailActivity detail) {
        ListView lawyers = (ListView) detail.findViewById(R.id.lawyerListView);
        // With a null convertView the adapter builds a new row on each call, so the row reflects
        // the detail's latest data.
        return lawyers.getAdapter().getView(0, null, lawyers);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Chooses an item of the open ActionSheetDialog. */
    private static void sheet(String item) {
        // Takes the most recent dialog, so it must follow the click that shows the sheet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), item);
        // The dialog closing confirms the item was handled.
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search for a TextView showing exactly this text; a match returns performClick's
     * result, and when that is false the parent loop goes on to the remaining siblings.
     */
    private static boolean click(View view, String text) {
        // contentEquals compares against the CharSequence the view holds, which need not be a
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
