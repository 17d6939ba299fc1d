/*
 * Estimates simple interest on a private loan from three inputs: an amount, a start and end date
 * picked in popups, and a rate case. The rate case is chosen automatically from the day count or
 * by hand from a list. initData loads the rate cases from the bundled loanFeeConfig.json asset
 * into the list adapter. Each date pick stores year, month and day in fields; once both dates have
 * a year, setLoanRate counts the days into mDays and selects the first case whose day range fits.
 * calculationLoanFee validates the inputs, takes the rate from the selected case or from the
 * custom field, and renders the interest, the date span and the rate line into tvResult.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.FeeCaseAdapter;
import cn.melrerix.app.callback.ThreeIntListener;
import cn.melrerix.app.model.APIModel.LoanConfigModel;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.DateChoosePopup;
import cn.melrerix.app.widget.ListDialogBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 民间借贷计算器
 */
public class GadgetsLoanFeeActivity extends BaseActivity implements View.OnClickListener {
    //返回按钮
    private ImageButton btnBack = null;
    //贷款金额 文字（贷款金额 用于输入监听）
    private TextView lblAmount;
    //贷款金额
    private EditText etAmount;
    //自定义利息
    private EditText etInterest;
    //计算按钮
    private Button btnCalculation;
    //重置按钮
    private Button btnReset;
    //开始时间
    private Button btnStartDate;
    //结束时间
    private Button btnEndDate;
    //选择利息
    private Button btnSelectInterest;
    //计算结果
    private TextView tvResult;

    //利息适配器
    private FeeCaseAdapter adapter = null;
    // 当前算例model
    private LoanConfigModel model = null;
    /**
     * The rate case used by the calculation, set by setLoanRate or the interest dialog and cleared
     * by resetConfig.
     */
    private LoanConfigModel.FeeCaseModel feeCaseModel = null;


    //日期弹窗的定位视图
    private View viewPop = null;
    /**
     * 当前开始日期：年月日
     */
    private int mStartYear = 0;
    private int mStartMonth = 0;
    private int mStartDate = 0;
    /**
     * 当前结束日期：年月日
     */
    private int mEndYear = 0;
    /**
     * A year of 0 marks a date that has not been picked yet, which the date listener checks before
     * counting days.
     */
    private int mEndMonth = 0;
    private int mEndDate = 0;

    //相距天数
    private int mDays = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gadgets_loan_fee_layout);
        initView();
        setEvents();
        initData();

    }

    private void calculationLoanFee() {
        String strAmount = etAmount.getText().toString();

        // The amount is checked in three steps (present, numeric, then greater than zero), each
        // stopping with its own toast.
        if (StringUtil.isEmpty(strAmount)) {
            ToastUtil.showToast(GadgetsLoanFeeActivity.this, R.mipmap.icon_info, "贷款金额不能为空");
            return;
        }

        double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (NumberFormatException e) {
            ToastUtil.showToast(GadgetsLoanFeeActivity.this, R.mipmap.icon_info, "请输入正确的贷款金额");
            return;
        }

        if (amount <= 0) {
            ToastUtil.showToast(GadgetsLoanFeeActivity.this, R.mipmap.icon_info, "贷款金额必须大于0");
            return;
        }

        //判断是否选择开始时间
        String startDate = btnStartDate.getText().toString();
        if (StringUtil.isEmpty(startDate)) {
            ToastUtil.showToast(GadgetsLoanFeeActivity.this, R.mipmap.icon_info, "请选择开始时间");
            return;
        }

        //判断是否选择结束时间
        String endDate = btnEndDate.getText().toString();
        if (StringUtil.isEmpty(endDate)) {
            ToastUtil.showToast(GadgetsLoanFeeActivity.this, R.mipmap.icon_info, "请选择结束时间");
            return;
        }

        //判断开始时间和结束时间
        String date1 = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        String date2 = mEndYear + "-" + mEndMonth + "-" + mEndDate;
        if (!DateUtil.isBefore(date1, date2)) {
            ToastUtil.showToast(GadgetsLoanFeeActivity.this, R.mipmap.icon_info, "结束时间必须大于开始时间");
            return;
        }

        // With no rate case selected, the calculation stops without a message.
        if (feeCaseModel == null) return;//利息model为空

        //年利率
        String yearRate = "";
        //利息要乘的倍率 或直接利率
        double rateFactor = 0d;
        // A case with both day bounds at 0 takes its rate from the custom field, and the typed
        // text is also shown as the rate in the result.
        if (feeCaseModel.getMaxDays() == 0 && feeCaseModel.getMinDays() == 0) {
            //自定义利息，从自定义栏获取利息值
            String stringInterest = etInterest.getText().toString();
            if (StringUtil.isEmpty(stringInterest)) {
                ToastUtil.showToast(GadgetsLoanFeeActivity.this, R.mipmap.icon_info, "自定义利息不能为空");
                return;
            }
            try {
                rateFactor = Double.parseDouble(stringInterest);
            } catch (NumberFormatException e) {
                ToastUtil.showToast(GadgetsLoanFeeActivity.this, R.mipmap.icon_info, "请输入正确的自定义利息");
                return;
            }
            yearRate = stringInterest;
        } else {
            // The case's yearRate string from the config is parsed as the rate and printed
            // unchanged in the rate line.
            yearRate = feeCaseModel.getYearRate();
            rateFactor = Double.parseDouble(yearRate);
        }

        // 利息 = 年利率 / 12 / 30 * 金额 * 天数 / 100
        double interest = 0d;
        // Months count as 30 days, so a year is 360 days: rate 6, amount 10000 and 30 days give 6
        // / 12 / 30 * 300000 / 100 = 50, printed as 50.00. mDays comes from the last setLoanRate
        // call and is not recomputed here.
        interest = rateFactor / 12d / 30d * (Double.parseDouble(strAmount) * mDays) / 100d;


        //获得利率 rateFactor,利息结果值 interest

        //结果拼接
        // 利息
        String interestResult = "<big><font color='#FD4A2E'>" + String.format("%.2f", interest) + "</font></big>元<br/>";
        // 时间字符串
        String dateResult = "<font color='#aaaaaa'>" + mStartYear + "-" + mStartMonth + "-" + mStartDate + "至" + mEndYear + "-" + mEndMonth + "-" + mEndDate + "共" + mDays + "天</font><br/>";
        // 利率行
        String interestLine = "<font color='#aaaaaa'>利率:&nbsp;&nbsp;" + yearRate + "%，利息为：&nbsp;&nbsp;" + String.format("%.2f", interest) + "元</font><br/>";


        // The output has a heading, the highlighted interest, the date span with its day count,
        // and the rate line, each ending in a br tag so Html.fromHtml breaks the lines.
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("计算结果<br/>");
        textBuilder.append(interestResult);
        textBuilder.append(dateResult);
        textBuilder.append(interestLine);

        tvResult.setText(Html.fromHtml(textBuilder.toString()));
        // A 1.3 multiplier with no added pixels spaces the result lines.
        tvResult.setLineSpacing(0, 1.3f);// 设置 行间距

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Read and parse failures are swallowed, leaving model null and adapter never created.
        InputStream is = null;
        try {
            is = this.getAssets().open("loanFeeConfig.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String readline = "";
            StringBuilder sb = new StringBuilder();
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            is.close();
            model = GsonUtil.fromJson2(sb.toString(), LoanConfigModel.class);
        } catch (Exception e) {

        }

        // Without a model, no case can be listed, and setLoanRate also skips matching, so
        // feeCaseModel stays null.
        if (model != null) {
            adapter = new FeeCaseAdapter(this);
            adapter.cases = model.getFeeCase();
        }
    }

    private void initView() {
        lblAmount = (TextView) findViewById(R.id.lblAmount);
        etAmount = (EditText) findViewById(R.id.etAmount);
        etInterest = (EditText) findViewById(R.id.etInterest);
        btnCalculation = (Button) findViewById(R.id.btnCalculation);
        btnReset = (Button) findViewById(R.id.btnReset);
        btnStartDate = (Button) findViewById(R.id.btnStartDate);
        btnEndDate = (Button) findViewById(R.id.btnEndDate);
        btnSelectInterest = (Button) findViewById(R.id.btnSelectInterest);
        btnBack = (ImageButton) findViewById(R.id.btnBack);

        // viewPop serves only as the anchor view for the date popup.
        viewPop = findViewById(R.id.viewPop);
        tvResult = (TextView) findViewById(R.id.tvResult);
    }

    /**
     * Only the input texts and the case are cleared; the date fields and mDays keep their values.
     * calculationLoanFee checks the button texts, so both dates must be picked again before a new
     * calculation.
     */
    private void resetConfig() {
        etInterest.setText("");
        feeCaseModel = null;
        etAmount.setText("");
        btnStartDate.setText("");
        btnEndDate.setText("");
        tvResult.setText("");
    }

    private void setEvents() {
        lblAmount.setOnClickListener(this);
        btnCalculation.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnStartDate.setOnClickListener(this);
        btnEndDate.setOnClickListener(this);
        btnSelectInterest.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * 根据天数选择相应的利息
     */
    private void setLoanRate(String date1, String date2) {
        // The day count is stored for calculationLoanFee before any case matching.
        mDays = DateUtil.daysBetween(date1, date2);

        if (model != null) {

            // Cases are tried in list order and the first fit wins. A case with maxDays 0 is
            // open-ended: with minDays 365 and 400 days, 400 is outside 365 to 0, but 400 >= 365
            // and maxDays is 0, so that case is chosen.
            int size = model.getFeeCase().size();
            for (int i = 0; i < size; i++) {
                feeCaseModel = model.getFeeCase().get(i);
                // Inside the closed range from minDays to maxDays the case matches directly;
                // outside it, only the open-ended check can still select it.
                if (mDays < feeCaseModel.getMinDays() || mDays > feeCaseModel.getMaxDays()) {
                    if (mDays >= feeCaseModel.getMinDays() && feeCaseModel.getMaxDays() == 0) {
                        btnSelectInterest.setText(feeCaseModel.getCaseName());
                        break;
                    }
                    continue;
                } else {
                    btnSelectInterest.setText(feeCaseModel.getCaseName());
                    break;
                }
            }

        }
    }

    private void showInterestDialog() {
        if (adapter.cases != null) {
            ListDialogBuilder builder = new ListDialogBuilder(this);
            builder.create().setAutoHeight(true).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A manual choice replaces the case matched from the day count, until a later
                    // date pick runs setLoanRate again.
                    feeCaseModel = (LoanConfigModel.FeeCaseModel) parent.getAdapter().getItem(position);

                    btnSelectInterest.setText(feeCaseModel.getCaseName());


                    // Only the hint changes here; whether the custom field is actually read
                    // depends on the day bounds checked in calculationLoanFee.
                    if (feeCaseModel.getYearRate().equals("0")) {
                        etInterest.setHint("利率");
                    } else {
                        etInterest.setHint("倍率");
                    }

                }
            }).setAdapter(adapter).setCancelable(true).show();
        }
    }

    /**
     * The popup opens at the given date, which is all zeros before the first pick, and gets fixed
     * limits through setLimits before its wheels are built.
     */
    private void showDatePicker(int year, int month, int date, final boolean isStart) {
        DateChoosePopup popView = new DateChoosePopup(this);
        popView.setDate(year, month, date);

        int startYear = 2015;
        int startMonth = 10;
        int startDate = 24;

        popView.setLimits(startYear, startMonth, startDate);
        popView.setupWheels();

        popView.showAtLocation(viewPop, Gravity.TOP, 0, 0);

        // isStart is captured by the listener and decides which set of date fields and which
        // button the picked value updates.
        popView.setOnDateListener(new ThreeIntListener() {
            @Override
            public void onValues(int year, int month, int date) {

                if (isStart) {
                    //赋值年月日
                    mStartYear = year;
                    mStartMonth = month;
                    mStartDate = date;

                    //显示时间
                    btnStartDate.setText(mStartYear + "-" + mStartMonth + "-" + mStartDate);
                } else {
                    //赋值年月日
                    mEndYear = year;
                    mEndMonth = month;
                    mEndDate = date;

                    btnEndDate.setText(mEndYear + "-" + mEndMonth + "-" + mEndDate);
                }
                // 开始和结束时间都已选择时，计算天数并匹配利息
                if (mStartYear > 0 && mEndYear > 0) {
                    // Runs on every pick once both years are set, so changing either date
                    // re-matches the rate case and overrides a manual choice.
                    setLoanRate(mStartYear + "-" + mStartMonth + "-" + mStartDate, mEndYear + "-" + mEndMonth + "-" + mEndDate);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The start and end buttons each open the picker at their own stored date.
        switch (v.getId()) {
            case R.id.btnBack://返回
                goBackup();
                break;
            case R.id.lblAmount://贷款金额
                etAmount.requestFocus();
                break;
            case R.id.btnCalculation://计算
                calculationLoanFee();
                break;
            case R.id.btnReset://重置
                resetConfig();
                break;
            case R.id.btnStartDate://开始时间
                showDatePicker(mStartYear, mStartMonth, mStartDate, true);
                break;
            case R.id.btnEndDate://结束时间
                showDatePicker(mEndYear, mEndMonth, mEndDate, false);
                break;
            case R.id.btnSelectInterest://选择利息
                showInterestDialog();
                break;
            default:
                break;
        }
    }

}
