/*
 * Lets the user pick a start date and an end date from a wheel popup, then shows the span between
 * them three ways: total days, months plus days, and weeks plus days. onCreateView inflates the
 * layout, initView finds the widgets and setEvents sends every button click to onClick, which
 * opens the picker, runs the calculation or resets. Each picked date is kept twice: as int fields
 * that seed the picker the next time it opens, and as "year-month-day" text on its button, which
 * is what calculationDays reads. onResume and onPause report this page's start and end to the
 * analytics agent.
 */
package cn.melrerix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.callback.ThreeIntListener;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.DateChoosePopup;

import com.umeng.analytics.MobclickAgent;

/**
 * 计算天数
 */

public class GadgetDaysFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Same name is passed to onPageStart and onPageEnd so the analytics agent can pair the two
     * calls.
     */
    private final static String mPageName = "GadgetDaysFragment";

    private Button btnStartDate, btnEndDate, btnReset, btnCalculation;
    /**
     * Anchor view for the date popup's showAtLocation.
     */
    private View viewPop = null;
    private TextView tvResult;

    //开始时间
    private int mStartYear=0, mStartMonth=0, mStartDate=0;
    //结束时间
    private int mEndYear=0, mEndMonth=0, mEndDate=0;

    //计算天数
    private void calculationDays(){
        //开始时间
        String strStartDate = btnStartDate.getText().toString();
        // The button text, not the int fields, feeds the calculation; it is empty before any pick
        // and after resetConfig, so the toast stops the run.
        if (StringUtil.isEmpty(strStartDate)) {
            ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, "请选择开始时间");
            return;
        }
        //结束时间
        String strEndDate = btnEndDate.getText().toString();
        if (StringUtil.isEmpty(strEndDate)){
            ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, "请选择结束时间");
            return;
        }

        //天数
        int iDays = DateUtil.daysBetween(strStartDate, strEndDate);

        //月、日
        int[] results = DateUtil.monthsAndDaysBetween(strStartDate, strEndDate);

        //周、天
        int iWeeks = iDays / 7;
        // Example: iDays 17 gives 2 weeks and 3 days; Java division truncates toward zero, so -17
        // would give -2 and -3.
        int iDayRemainder = iDays % 7;

        //计算结果
        StringBuilder sbResult = new StringBuilder("计算结果<br/><br/>");

        //天数结果
        StringBuilder sbDays = new StringBuilder("<big><font color='#FD4A2E'>");
        // Each number is wrapped in big and font tags so Html.fromHtml draws it larger and in the
        // accent colour.
        sbDays.append(iDays).append("</font></big>天<br/><br/>");

        //月、日结果
        StringBuilder sbMonthsAndDays = new StringBuilder("<big><font color='#FD4A2E'>");
        // results[0] is shown as months and results[1] as days.
        sbMonthsAndDays.append(results[0]).append("</font></big>月<big><font color='#FD4A2E'>");
        sbMonthsAndDays.append(results[1]).append("</font></big>天<br/><br/>");

        //周、天结果
        StringBuilder sbWeekAndDays = new StringBuilder("<big><font color='#FD4A2E'>");
        sbWeekAndDays.append(iWeeks).append("</font></big>周<big><font color='#FD4A2E'>");
        sbWeekAndDays.append(iDayRemainder).append("</font></big>天<br/><br/>");

        sbResult.append(sbDays);
        sbResult.append(sbMonthsAndDays);
        sbResult.append(sbWeekAndDays);

        // Html.fromHtml turns the tags into styled spans, and each br tag becomes a line break.
        tvResult.setText(Html.fromHtml(sbResult.toString()));

    }

    /**
     * Needs rootView to be inflated first, which is why onCreateView calls this right after
     * inflate.
     */
    private void initView(){
        btnStartDate = (Button) rootView.findViewById(R.id.btnStartDate);//开始时间
        btnEndDate = (Button) rootView.findViewById(R.id.btnEndDate);//结束时间
        btnReset = (Button) rootView.findViewById(R.id.btnReset);//重置
        btnCalculation = (Button) rootView.findViewById(R.id.btnCalculation);//计算天数
        viewPop = rootView.findViewById(R.id.viewPop);
        tvResult = (TextView) rootView.findViewById(R.id.tvResult);//计算结果

    }

    /**
     * 重置配置
     */
    private void resetConfig(){
        // Clearing the button text is what makes calculationDays refuse to run again until both
        // dates are picked anew.
        btnStartDate.setText("");
        btnEndDate.setText("");

        // Zeroes the seeds so the next popup does not start on the old dates.
        mStartDate = mStartMonth = mStartYear = 0;
        mEndDate = mEndMonth = mEndYear = 0;

        tvResult.setText("");

    }

    /**
     * All four buttons share this fragment as listener, and onClick tells them apart by view id.
     */
    private void setEvents(){
        btnStartDate.setOnClickListener(this);
        btnEndDate.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnCalculation.setOnClickListener(this);
    }

    //展示选择日期
    private void showDatePicker(int year, int month, int day, boolean isStart){
        // A new popup is built on every tap and dismissed state is not kept between taps.
        DateChoosePopup popup = new DateChoosePopup(getCurrentContext());
        popup.setDate(year, month, day);
        popup.setupWheels();
        popup.showAtLocation(viewPop, Gravity.TOP, 0, 0);
        popup.setOnDateListener(new ThreeIntListener() {
            @Override
            public void onValues(int year, int month, int day) {
                // isStart picks which set of fields and which button the chosen date goes to. The
                // text has no zero padding, for example 2020-3-5.
                if(isStart){
                    mStartYear = year;
                    mStartMonth = month;
                    mStartDate = day;
                    btnStartDate.setText(mStartYear+"-"+mStartMonth+"-"+mStartDate);
                } else {
                    mEndYear = year;
                    mEndMonth = month;
                    mEndDate = day;
                    btnEndDate.setText(mEndYear+"-"+mEndMonth+"-"+mEndDate);
                }

            }
        });
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params from XML are not applied;
        // the fragment attaches the returned view itself.
        rootView = inflater
                .inflate(R.layout.fragment_gadgets_days_layout, null, false);
        initView();
        setEvents();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()){
//            开始时间
            case R.id.btnStartDate:
                showDatePicker(mStartYear, mStartMonth, mStartDate, true);
                break;
//            结束时间
            case R.id.btnEndDate:
                showDatePicker(mEndYear, mEndMonth, mEndDate, false);
                break;
//            计算结果
            case R.id.btnCalculation:
                calculationDays();
                break;
//            重置
            case R.id.btnReset:
                resetConfig();
                break;

        }

    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
}
