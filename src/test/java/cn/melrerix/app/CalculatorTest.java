/*
 * Drives each calculator screen the way a user would, through button clicks, list dialogs,
 * date-wheel popups and text fields, and checks the validation toasts and the result text against
 * fixed expected strings. Screens are either reached through the real navigation chain (`gadget`)
 * or started directly (`start`). The helpers `choose` and `pickDate` share a pattern: they click a
 * button, take the dialog or popup it raised, and act inside it. `text` flattens the multi-line
 * result so that a whole result compares as one line. Fields set earlier on an activity stay set,
 * so each later call only changes what it names.
 */
package cn.melrerix.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import cn.melrerix.app.activity.GadgetsActivity;
import cn.melrerix.app.activity.GadgetsDaysActivity;
import cn.melrerix.app.activity.GadgetsLawsuitFeeActivity;
import cn.melrerix.app.activity.GadgetsLawyerDocDetailActivity;
import cn.melrerix.app.activity.GadgetsLawyerFeeActivity;
import cn.melrerix.app.activity.GadgetsLoanFeeActivity;
import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.fragments.GadgetDaysFragment;
import cn.melrerix.app.fragments.GadgetsDateFragment;
import cn.melrerix.app.widget.wheelview.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** G1-G5: the calculators behind the demand tab's tools button, and the fee, rate and date rules they rest on. */
public class CalculatorTest extends AppTest {

    @Test
    public void courtFeeForAPropertyCase() {
        // The first click has no case type chosen, so the case-type toast is expected before any
        // result.
        Activity fee = gadget(R.id.btnLawsuitFee, GadgetsLawsuitFeeActivity.class);
        fee.findViewById(R.id.btnCalculation).performClick();
        assertEquals("请选择案件类型", lastToast());

        // For 100000 as a property case, the filing, enforcement and preservation fees appear
        // together on one flattened result line.
        assertEquals("计算结果 受理费:2300元 执行费:1400元 保全费:1020元", courtFee(fee, "财产案件", true, "100000"));
        System.out.println("Court fee screen shows:\n" + texts(fee.getWindow().getDecorView()));
    }

    @Test
    public void courtFeeBands() {
        // Every case here reuses one activity, so each `courtFee` call overwrites the case type,
        // the property option and the amount from the previous call.
        Activity fee = start(GadgetsLawsuitFeeActivity.class);
        assertEquals("计算结果 受理费:50元 执行费:50元 保全费:70元", courtFee(fee, "财产案件", true, "5000"));
        assertEquals("计算结果 受理费:13800元 执行费:12400元 保全费:5000元", courtFee(fee, "财产案件", true, "1000000"));
        assertEquals("计算结果 受理费:191800元 执行费:97400元 保全费:5000元", courtFee(fee, "财产案件", true, "30000000"));
        // A range such as 550-800 marks the case types whose filing fee is a band rather than one
        // figure; the property option and amount change the other two fees.
        assertEquals("计算结果 受理费:550-800元 执行费:4400元 保全费:2020元", courtFee(fee, "离婚案件", true, "300000"));
        assertEquals("计算结果 受理费:50-300元 执行费:50-500元 保全费:30元", courtFee(fee, "离婚案件", false, ""));
        assertEquals("计算结果 受理费:850-1250元 执行费:2150元 保全费:1270元", courtFee(fee, "侵害人格权案件", true, "150000"));
        assertEquals("计算结果 受理费:3300元 执行费:2150元 保全费:1270元", courtFee(fee, "知识产权民事案件", true, "150000"));
        assertEquals("计算结果 受理费:166800元 执行费:92400元 保全费:5000元", courtFee(fee, "知识产权民事案件", true, "25000000"));
        assertEquals("计算结果 受理费:500-1000元 执行费:50-500元 保全费:30元", courtFee(fee, "知识产权民事案件", true, ""));
        assertEquals("计算结果 受理费:10元 执行费:50-500元 保全费:30元", courtFee(fee, "劳动争议案件", true, "5000"));
        assertEquals("计算结果 受理费:50-100元 执行费:50-500元 保全费:30元", courtFee(fee, "管辖权异议不成立的案件", false, ""));
        assertEquals("计算结果 受理费:100元 执行费:50-500元 保全费:30元", courtFee(fee, "商标、专利、海事行政案件", false, ""));
    }

    @Test
    public void lawyerFeeAndItsDocument() {
        // The province is checked before the case type, so the toasts arrive in that order: first
        // with nothing chosen, then with only the province chosen.
        Activity fee = gadget(R.id.btnLawyerFee, GadgetsLawyerFeeActivity.class);
        fee.findViewById(R.id.btnCalculation).performClick();
        assertEquals("请选择省份", lastToast());
        choose(fee.findViewById(R.id.btnRegion), "广东省");
        fee.findViewById(R.id.btnCalculation).performClick();
        assertEquals("请选择案件类型", lastToast());

        assertEquals("计算结果  律师费:5000-12000元", lawyerFee(fee, "广东省", "民事案件", "100000"));
        // The document line names the chosen province's fee standard, and clicking it opens the
        // detail screen for that document.
        assertEquals("依据《广东省律师收费标准》计算，结果仅供参考", text(fee, R.id.tvDocLink));
        System.out.println("Lawyer fee screen shows:\n" + texts(fee.getWindow().getDecorView()));

        fee.findViewById(R.id.tvDocLink).performClick();
        Intent doc = nextStarted(fee);
        assertEquals(GadgetsLawyerDocDetailActivity.class.getName(), doc.getComponent().getClassName());
        // The recorded intent is replayed into a newly started detail activity, so the document
        // text comes from what the intent carries.
        String shown = texts(start(GadgetsLawyerDocDetailActivity.class, doc).getWindow().getDecorView());
        System.out.println("Document screen shows:\n" + shown);
        assertTrue(shown.contains("《广东省律师收费标准》"));
        assertTrue(shown.contains("粤价〔2006〕298号"));
    }

    @Test
    public void lawyerFeeBands() {
        Activity fee = start(GadgetsLawyerFeeActivity.class);
        // An empty amount gives the base range, and 1000 collapses to a single 3000 figure.
        assertEquals("计算结果  律师费:3000-12000元", lawyerFee(fee, "北京市", "民事案件", ""));
        assertEquals("计算结果  律师费:3000元", lawyerFee(fee, "北京市", "民事案件", "1000"));
        assertEquals("计算结果  律师费:28000-40000元", lawyerFee(fee, "北京市", "民事案件", "500000"));
        assertEquals("计算结果  律师费:1723000-4225000元", lawyerFee(fee, "北京市", "民事案件", "200000000"));
        assertEquals("计算结果  律师费:1000-8000元", lawyerFee(fee, "广东省", "民事案件", "30000"));
        assertEquals("计算结果  律师费:3000-12000元", lawyerFee(fee, "北京市", "行政案件", ""));
        assertEquals("计算结果  律师费:8000-12000元", lawyerFee(fee, "北京市", "行政案件", "100000"));
        // Criminal cases show staged per-case fees instead of an amount-based figure, and the
        // amount field is disabled for them.
        String criminal = lawyerFee(fee, "北京市", "刑事案件", "");
        assertTrue(criminal, criminal.contains("一审阶段：每件4000-45000元"));
        assertFalse(fee.findViewById(R.id.etAmount).isEnabled());
    }

    @Test
    public void loanInterest() {
        Activity loan = gadget(R.id.btnLoanFee, GadgetsLoanFeeActivity.class);
        EditText amount = (EditText) loan.findViewById(R.id.etAmount);
        View calculate = loan.findViewById(R.id.btnCalculation);
        // The validation order is pinned one step at a time: an empty amount, a zero amount, no
        // start date, no end date, and an end date that does not fall after the start.
        calculate.performClick();
        assertEquals("贷款金额不能为空", lastToast());
        amount.setText("0");
        calculate.performClick();
        assertEquals("贷款金额必须大于0", lastToast());
        amount.setText("100000");
        calculate.performClick();
        assertEquals("请选择开始时间", lastToast());
        pickDate(loan.findViewById(R.id.btnStartDate), 2019, 1, 1);
        calculate.performClick();
        assertEquals("请选择结束时间", lastToast());
        pickDate(loan.findViewById(R.id.btnEndDate), 2019, 1, 1);
        calculate.performClick();
        assertEquals("结束时间必须大于开始时间", lastToast());

        // Picking an end date sets the rate button by itself. 2019-1-1 to 2021-1-1 is 365 + 366 =
        // 731 days, which falls in the one-to-three-year band.
        pickDate(loan.findViewById(R.id.btnEndDate), 2021, 1, 1);
        assertEquals("一至三年（含三年）4.75%", text(loan, R.id.btnSelectInterest));
        calculate.performClick();
        // The interest uses a 360-day year: 100000 × 4.75% × 731 / 360 = 9645.14.
        assertEquals("计算结果 9645.14元 2019-1-1至2021-1-1共731天 利率:  4.75%，利息为：  9645.14元", text(loan, R.id.tvResult));
        System.out.println("Loan screen shows:\n" + texts(loan.getWindow().getDecorView()));

        choose(loan.findViewById(R.id.btnSelectInterest), "自定义利率");
        calculate.performClick();
        assertEquals("自定义利息不能为空", lastToast());
        ((EditText) loan.findViewById(R.id.etInterest)).setText("24");
        calculate.performClick();
        // With a custom 24% rate: 100000 × 24% × 731 / 360 = 48733.33.
        assertTrue(text(loan, R.id.tvResult).contains("利率:  24%，利息为：  48733.33元"));
    }

    @Test
    public void loanRatePickByDayCount() {
        Activity loan = start(GadgetsLoanFeeActivity.class);
        pickDate(loan.findViewById(R.id.btnStartDate), 2019, 1, 1);
        // Measured from 2019-1-1, the end dates are 180, 181, 1096 and 1826 days away, which pins
        // the band on either side of the six-month edge and two longer bands.
        String[][] cases = {{"2019-6-30", "六个月以内（含六个月）4.35%"}, {"2019-7-1", "六个月至一年（含一年）4.35%"},
                {"2022-1-1", "三至五年（含五年）4.75%"}, {"2024-1-1", "五年以上 4.90%"}};
        for (String[] c : cases) {
            String[] ymd = c[0].split("-");
            pickDate(loan.findViewById(R.id.btnEndDate), Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            assertEquals(c[0], c[1], text(loan, R.id.btnSelectInterest));
        }
        // Choosing the 24% cap and then picking a new end date resets the rate button to the band
        // rate for 90 days, so a date change overrides a manual rate choice.
        choose(loan.findViewById(R.id.btnSelectInterest), "民间借贷司法保护上限 24%");
        pickDate(loan.findViewById(R.id.btnEndDate), 2019, 4, 1);
        assertEquals("六个月以内（含六个月）4.35%", text(loan, R.id.btnSelectInterest));
        ((EditText) loan.findViewById(R.id.etAmount)).setText("10000");
        loan.findViewById(R.id.btnCalculation).performClick();
        // 10000 × 4.35% × 90 / 360 = 108.75, the same 360-day basis as above.
        assertTrue(text(loan, R.id.tvResult).contains("共90天 利率:  4.35%，利息为：  108.75元"));
    }

    @Test
    public void daysBetweenAndDatePlusDays() {
        FragmentActivity tabs = (FragmentActivity) gadget(R.id.btnDays, GadgetsDaysActivity.class);
        // `GadgetsDaysActivity` hosts two fragments under a tab layout; `page` finds the view of
        // the one asked for.
        View days = page(tabs, GadgetDaysFragment.class);
        days.findViewById(R.id.btnCalculation).performClick();
        assertEquals("请选择开始时间", lastToast());
        pickDate(days.findViewById(R.id.btnStartDate), 2016, 3, 5);
        days.findViewById(R.id.btnCalculation).performClick();
        assertEquals("请选择结束时间", lastToast());
        pickDate(days.findViewById(R.id.btnEndDate), 2016, 4, 5);
        days.findViewById(R.id.btnCalculation).performClick();
        // From 2016-3-5 to 2016-4-5 is 31 days, which is 1 month 0 days and 4 × 7 + 3.
        assertEquals("计算结果  31天  1月0天  4周3天", text(days, R.id.tvResult));
        System.out.println("Days tab shows:\n" + texts(days));

        ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // Selecting tab 1 brings up the date-offset fragment, which has its own start-date, days
        // and result views.
        View date = page(tabs, GadgetsDateFragment.class);
        date.findViewById(R.id.btnCalculation).performClick();
        assertEquals("请选择起始时间", lastToast());
        pickDate(date.findViewById(R.id.tvStartDate), 2016, 3, 5);
        date.findViewById(R.id.btnCalculation).performClick();
        assertEquals("请输入天数", lastToast());
        ((EditText) date.findViewById(R.id.etDays)).setText("10");
        date.findViewById(R.id.btnCalculation).performClick();
        // With the default direction, 10 days from 2016-3-5 gives 2016-2-24, counting back across
        // 29 February 2016.
        assertEquals("计算结果  2016年2月24日", text(date, R.id.tvResult));
        System.out.println("Date tab shows:\n" + texts(date));
    }

    @Test
    public void dateRules() {
        FragmentActivity tabs = (FragmentActivity) start(GadgetsDaysActivity.class);
        View days = page(tabs, GadgetDaysFragment.class);
        // The first span, 2016-1-31 to 2017-3-1, is 395 days, 13 months 1 day, and 56 × 7 + 3. The
        // second is 31 + 29 + 30 = 90 days, or 2 months 30 days, or 12 weeks 6 days. The third has
        // the end before the start, and every part of its result comes out negative: -35 days, -1
        // month -4 days, -5 weeks 0 days.
        String[][] spans = {{"2016-1-31", "2017-3-1", "计算结果  395天  13月1天  56周3天"},
                {"2016-1-1", "2016-3-31", "计算结果  90天  2月30天  12周6天"},
                {"2016-4-5", "2016-3-1", "计算结果  -35天  -1月-4天  -5周0天"}};
        for (String[] s : spans) {
            pickDate(days.findViewById(R.id.btnStartDate), s[0]);
            pickDate(days.findViewById(R.id.btnEndDate), s[1]);
            days.findViewById(R.id.btnCalculation).performClick();
            assertEquals(s[2], text(days, R.id.tvResult));
        }

        ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        View date = page(tabs, GadgetsDateFragment.class);
        pickDate(date.findViewById(R.id.tvStartDate), "2016-2-28");
        // Clicking the direction checkbox flips the count to forward, so 1 day after 2016-2-28 is
        // the leap day 2016-2-29.
        date.findViewById(R.id.cbBackward).performClick();
        ((EditText) date.findViewById(R.id.etDays)).setText("1");
        date.findViewById(R.id.btnCalculation).performClick();
        assertEquals("计算结果  2016年2月29日", text(date, R.id.tvResult));
        // Reset restores the default backward direction: 365 days before 2017-1-10 is 2016-1-11,
        // because that span includes 29 February 2016.
        date.findViewById(R.id.btnReset).performClick();
        pickDate(date.findViewById(R.id.tvStartDate), "2017-1-10");
        ((EditText) date.findViewById(R.id.etDays)).setText("365");
        date.findViewById(R.id.btnCalculation).performClick();
        assertEquals("计算结果  2016年1月11日", text(date, R.id.tvResult));
    }

    @Test
    public void aLoneDecimalPointIsRefused() {
        // A lone "." cannot be parsed as a number; each calculator must refuse it with a toast
        // rather than compute.
        lawyerFee(start(GadgetsLawyerFeeActivity.class), "北京市", "民事案件", ".");
        assertEquals("请输入正确的标的额", lastToast());
        courtFee(start(GadgetsLawsuitFeeActivity.class), "财产案件", true, ".");
        assertEquals("请输入正确的标的额", lastToast());

        Activity loan = start(GadgetsLoanFeeActivity.class);
        EditText amount = (EditText) loan.findViewById(R.id.etAmount);
        amount.setText(".");
        loan.findViewById(R.id.btnCalculation).performClick();
        assertEquals("请输入正确的贷款金额", lastToast());
        amount.setText("10000");
        // The amount and both dates are valid here, so the only remaining fault is the custom rate
        // of ".".
        pickDate(loan.findViewById(R.id.btnStartDate), 2019, 1, 1);
        pickDate(loan.findViewById(R.id.btnEndDate), 2019, 4, 1);
        choose(loan.findViewById(R.id.btnSelectInterest), "自定义利率");
        ((EditText) loan.findViewById(R.id.etInterest)).setText(".");
        loan.findViewById(R.id.btnCalculation).performClick();
        assertEquals("请输入正确的自定义利息", lastToast());
    }

    /** From the demand tab: 工具 opens GadgetsActivity, whose button opens the calculator. */
    private static Activity gadget(int button, Class<? extends Activity> screen) {
        // Each hop asserts the target class of the recorded intent and then starts that activity
        // by hand from the same intent. The chain is: index tab, tools button, gadgets screen,
        // then the calculator button given.
        IndexActivity index = start(IndexActivity.class);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_index");
        // The tools button belongs to the index tab's fragment, so it exists only once that
        // fragment has been attached.
        waitFor(() -> index.findViewById(R.id.btnTools) != null);
        index.findViewById(R.id.btnTools).performClick();
        Intent tools = nextStarted(index);
        assertEquals(GadgetsActivity.class.getName(), tools.getComponent().getClassName());
        GadgetsActivity gadgets = start(GadgetsActivity.class, tools);
        gadgets.findViewById(button).performClick();
        Intent next = nextStarted(gadgets);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /**
     * Chooses the case type, ticks the property or non-property option, enters the amount,
     * calculates and returns the flattened result line.
     */
    private static String courtFee(Activity fee, String caseName, boolean property, String amount) {
        choose(fee.findViewById(R.id.btnCaseType), caseName);
        View option = fee.findViewById(property ? R.id.cbRelatedProperty : R.id.cbNoRelatedProperty);
        // Some case types disable the property options; the click is then skipped and the screen's
        // own setting stands.
        if (option.isEnabled()) option.performClick();
        ((EditText) fee.findViewById(R.id.etAmount)).setText(amount);
        fee.findViewById(R.id.btnCalculation).performClick();
        return text(fee, R.id.tvResult);
    }

    /**
     * Chooses the province and case type, enters the amount, calculates and returns the flattened
     * result line.
     */
    private static String lawyerFee(Activity fee, String province, String caseType, String amount) {
        choose(fee.findViewById(R.id.btnRegion), province);
        choose(fee.findViewById(R.id.btnCaseType), caseType);
        ((EditText) fee.findViewById(R.id.etAmount)).setText(amount);
        fee.findViewById(R.id.btnCalculation).performClick();
        return text(fee, R.id.tvResult);
    }

    /** Opens the list dialog behind the button and taps the first row holding the text. */
    private static void choose(View button, String row) {
        button.performClick();
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The row match is by substring on the first row that contains the text, so a shorter
        // label can select a longer row that contains it.
        Shadows.shadowOf(list).clickFirstItemContainingText(row);
    }

    /**
     * Splits a "y-m-d" string such as "2016-2-28" into three integers and delegates to the numeric
     * overload.
     */
    private static void pickDate(View button, String ymd) {
        String[] p = ymd.split("-");
        pickDate(button, Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** Opens the DateChoosePopup behind the button, turns its wheels and taps 确定. */
    private static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        // The year wheel's index is the year minus the current calendar year plus 60, so the
        // current year is index 60 and 2016 lies that many indices lower. Month and day indices
        // are zero-based.
        View popup = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.wvYear)).setCurrentItem(year - Calendar.getInstance().get(Calendar.YEAR) + 60);
        ((WheelView) popup.findViewById(R.id.wvMonth)).setCurrentItem(month - 1);
        ((WheelView) popup.findViewById(R.id.wvDay)).setCurrentItem(day - 1);
        popup.findViewById(R.id.btnSure).performClick();
    }

    private static View page(FragmentActivity tabs, Class<? extends Fragment> type) {
        // Idling the main looper first runs pending fragment transactions, so a tab selected just
        // before is attached when the fragments are listed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Newlines and non-breaking spaces become plain spaces and the ends are trimmed, so a
        // multi-line result compares as a single line, for example "计算结果  律师费:...".
        return ((TextView) root.findViewById(id)).getText().toString().replace('\n', ' ').replace('\u00a0', ' ').trim();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, or null when none is
     * found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
