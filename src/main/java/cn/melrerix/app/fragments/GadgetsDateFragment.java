/*
 * Works out the date that lies a given number of days before or after a chosen start date. The
 * start date comes from a wheel popup and is kept both as int fields, which seed the next popup,
 * and as "year-month-day" text in tvStartDate, which calculationDays reads. calculationDays parses
 * the typed count, negates it when the forward radio button is checked, asks DateUtil.plusDaysDate
 * for the target date and shows it as styled HTML. onCheckedChanged keeps the two direction
 * buttons so that only one stays checked. Resetting clears the inputs and returns the direction to
 * forward.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.callback.ThreeIntListener;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.DateChoosePopup;

import com.umeng.analytics.MobclickAgent;

/**
 * 推算日期
 */

public class GadgetsDateFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Name sent to the analytics agent on page start and end.
     */
    private final static String mPageName = "GadgetsDateFragment";

    private Button btnReset, btnCalculation;
    private View viewPop = null;
    private TextView lblDay, tvResult;
    private TextView tvStartDate;
    private EditText etDays;
    /**
     * Direction choice; calculationDays only reads cbForward, so cbBackward matters only by not
     * being cbForward.
     */
    private RadioButton cbBackward, cbForward;

    //开始时间
    private int mStartYear=0, mStartMonth=0, mStartDate=0;

    /**
     * Must run after rootView is inflated in onCreateView.
     */
    private void initView(){
        btnReset = (Button) rootView.findViewById(R.id.btnReset);//重置
        btnCalculation = (Button) rootView.findViewById(R.id.btnCalculation);//计算
        tvStartDate = (TextView) rootView.findViewById(R.id.tvStartDate);//起始时间
        etDays = (EditText) rootView.findViewById(R.id.etDays);//输入天数
        cbBackward = (RadioButton) rootView.findViewById(R.id.cbBackward);//向后
        cbForward = (RadioButton) rootView.findViewById(R.id.cbForward);//向前
        lblDay = (TextView) rootView.findViewById(R.id.lblDay);//天
        
        viewPop = rootView.findViewById(R.id.viewPop);
        tvResult = (TextView) rootView.findViewById(R.id.tvResult);//计算结果

    }

    /**
     * 重置配置
     */
    private void resetConfig(){
        tvStartDate.setText("");
        etDays.setText("");

        mStartDate = mStartMonth = mStartYear = 0;
        // With the listeners from setEvents attached, this also runs onCheckedChanged, which
        // leaves forward checked and backward unchecked.
        cbForward.setChecked(true);
        tvResult.setText("");

    }

    /**
     * The "day" label gets a click listener too, so tapping it moves focus to the number field.
     */
    private void setEvents(){
        btnReset.setOnClickListener(this);
        btnCalculation.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        cbBackward.setOnCheckedChangeListener(this);
        cbForward.setOnCheckedChangeListener(this);
        lblDay.setOnClickListener(this);
    }

    //展示选择日期
    private void showDatePicker(int year, int month, int day){
        // A fresh popup on each tap, placed at the top of viewPop.
        DateChoosePopup popup = new DateChoosePopup(getCurrentContext());
        popup.setDate(year, month, day);
        popup.setupWheels();
        popup.showAtLocation(viewPop, Gravity.TOP, 0, 0);
        popup.setOnDateListener(new ThreeIntListener() {
            @Override
            public void onValues(int year, int month, int day) {
                mStartYear = year;
                mStartMonth = month;
                mStartDate = day;
                // This text, with no zero padding (for example 2021-7-9), is what calculationDays
                // hands to DateUtil.
                tvStartDate.setText(mStartYear+"-"+mStartMonth+"-"+mStartDate);

            }
        });
    }

    //推算日期
    private void calculationDays(){
        //开始时间
        String strStartDate = tvStartDate.getText().toString();
        // Empty text means no date has been picked since the screen opened or was reset.
        if (StringUtil.isEmpty(strStartDate)) {
            ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, "请选择起始时间");
            return;
        }
        //输入天数
        String strDays = etDays.getText().toString();
        if (StringUtil.isEmpty(strDays)){
            ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, "请输入天数");
            return;
        }

        // parseLong throws NumberFormatException for text that is not a whole number in long
        // range. A leading minus sign is accepted, so "-5" reverses the chosen direction.
        long iDays = Long.parseLong(strDays);


        int[] results = null;

        //向前推算时天数取负
        if (cbForward.isChecked()){
            // Example: typing 10 with forward checked sends -10; with backward checked it sends
            // 10.
            iDays = -iDays;
        }
        // The returned array is read as year, month and day at indexes 0, 1 and 2.
        results = DateUtil.plusDaysDate(strStartDate, iDays);

        //计算结果
        StringBuilder sbResult = new StringBuilder("计算结果<br/><br/>");

        //年、月、日结果
        StringBuilder sbYear = new StringBuilder("<big><font color='#FD4A2E'>");
        sbYear.append(results[0]).append("</font></big>年");

        StringBuilder sbMonth = new StringBuilder("<big><font color='#FD4A2E'>");
        sbMonth.append(results[1]).append("</font></big>月");

        StringBuilder sbDay = new StringBuilder("<big><font color='#FD4A2E'>");
        sbDay.append(results[2]).append("</font></big>日");

        sbResult.append(sbYear);
        sbResult.append(sbMonth);
        sbResult.append(sbDay);

        // Html.fromHtml renders the big and font tags as larger coloured digits.
        tvResult.setText(Html.fromHtml(sbResult.toString()));


    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Null parent, so the root's XML layout params are ignored; the fragment places the view
        // itself.
        rootView = inflater
                .inflate(R.layout.fragment_gadgets_date_layout, null, false);
        initView();
        setEvents();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
//            输入天数-前面的文字：天
            case R.id.lblDay:
                etDays.requestFocus();
                break;
//            选择开始时间
            case R.id.tvStartDate:
                showDatePicker(mStartYear, mStartMonth, mStartDate);
                break;

//            计算
            case R.id.btnCalculation:
                calculationDays();
                break;
//            重置
            case R.id.btnReset:
                resetConfig();
                break;

        }

    }

    /**
     * A newly checked button first clears both and then sets itself back on, so at most one of the
     * pair ends up checked. An unchecked event only re-applies the false state to the button that
     * sent it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            cbForward.setChecked(false);
            cbBackward.setChecked(false);
        }
        switch (buttonView.getId()){
//            向前
            case R.id.cbForward:
                cbForward.setChecked(isChecked);
                break;
//                向后
            case R.id.cbBackward:
                cbBackward.setChecked(isChecked);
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
