/*
 * Presents a lawyer filter screen and returns region, industry and two sort orders to the caller
 * as Intent extras. Region is picked in an address popup. Industry is picked in IndustryActivity,
 * which is started for a result and read back in onActivityResult; the name is kept for display
 * and the id for the result. Score and work year each have an ascending and a descending checkbox
 * that are kept mutually exclusive. OK turns the boxes into integer orders, sets RESULT_OK and
 * finishes, and Cancel finishes with RESULT_CANCELED.
 */
package cn.melrerix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.widget.AddressPickerWindow;

public class FilterLawyerActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private View viewPop = null;
    private CheckBox cbScoreAsc;
    private CheckBox cbScoreDesc;
    private CheckBox cbWorkYearAsc;
    private CheckBox cbWorkYearDesc;
    private Button btnCancel;
    private Button btnIndustry;
    private Button btnRegion;
    private Button btnResetFileter;
    private Button btnFilterOK;

    /**
     * Region and industry fields are null until chosen, and Reset sets them to empty strings.
     */
    private String mProvince;
    private String mCity;
    private String mArea;

    /**
     * mIndustry is the name shown on the button and passed back to the picker; mIndustryId is what
     * OK sends as the industry extra.
     */
    private String mIndustry;
    private String mIndustryId;
    private int mScoreOrder;
    private int mWorkYearOrder;

    /**
     * onActivityResult matches on this request code to pick out the industry picker's result.
     */
    private static final int INDUSTRY_REQUEST = 0;

    /**
     * The if chain sets the final score order: 2 for ascending, 1 for descending, 0 for neither.
     * Work-year order has no neither case: ascending gives 2, and descending or no box gives 1.
     * With only score descending checked, the result is scoreOrder 1 and workYearOrder 1.
     */
    private void getFilterData() {
        mScoreOrder = cbScoreAsc.isChecked() ? 2 : 1;

        if (cbScoreAsc.isChecked()) {
            mScoreOrder = 2;
        } else if (cbScoreDesc.isChecked()) {
            mScoreOrder = 1;
        } else {
            mScoreOrder = 0;
        }

        mWorkYearOrder = cbWorkYearAsc.isChecked() ? 2 : 1;
    }

    /**
     * The current industry name is sent only when one has been chosen, so after Reset or on first
     * use the picker gets no selectedIndustry extra.
     */
    private void gotoSelectIndustry() {
        Intent intent = new Intent(FilterLawyerActivity.this, IndustryActivity.class);

        if (!StringUtil.isEmpty(mIndustry)) {
            intent.putExtra("selectedIndustry", mIndustry);
        }

        startActivityForResult(intent, INDUSTRY_REQUEST);
    }

    private void initView() {
        cbScoreAsc = (CheckBox) findViewById(R.id.cbScoreOrderAsc);
        cbScoreDesc = (CheckBox) findViewById(R.id.cbScoreOrderDesc);
        cbWorkYearAsc = (CheckBox) findViewById(R.id.cbWorkYearAsc);
        cbWorkYearDesc = (CheckBox) findViewById(R.id.cbWorkYearDesc);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnIndustry = (Button) findViewById(R.id.btnIndustry);
        btnRegion = (Button) findViewById(R.id.btnRegion);
        btnResetFileter = (Button) findViewById(R.id.btnResetFilter);
        btnFilterOK = (Button) findViewById(R.id.btnOK);

        viewPop = findViewById(R.id.viewPop);
    }

    /**
     * Unchecking fires onCheckedChanged with isChecked false, which returns at once. Clearing
     * mIndustry also stops gotoSelectIndustry from sending the old name.
     */
    private void resetFilterStatus() {
        if (cbWorkYearDesc.isChecked()) {
            cbWorkYearDesc.setChecked(false);
        }

        if (cbWorkYearAsc.isChecked()) {
            cbWorkYearAsc.setChecked(false);
        }

        if (cbScoreDesc.isChecked()) {
            cbScoreDesc.setChecked(false);
        }

        if (cbScoreAsc.isChecked()) {
            cbScoreAsc.setChecked(false);
        }

        btnRegion.setText("+");
        btnIndustry.setText("+");

        mCity = "";
        mProvince = "";
        mArea = "";

        mIndustry = "";
        mIndustryId = "";

    }

    private void setEvents() {
        cbScoreAsc.setOnCheckedChangeListener(this);
        cbScoreDesc.setOnCheckedChangeListener(this);
        cbWorkYearAsc.setOnCheckedChangeListener(this);
        cbWorkYearDesc.setOnCheckedChangeListener(this);

        btnCancel.setOnClickListener(this);
        btnIndustry.setOnClickListener(this);
        btnRegion.setOnClickListener(this);
        btnResetFileter.setOnClickListener(this);
        btnFilterOK.setOnClickListener(this);
    }

    /**
     * A new popup is built on each press and seeded with the current region. A pick stores the
     * three parts and shows them on the button as "province - city - area".
     */
    private void showRegion() {

        AddressPickerWindow addressPickerWindow = new AddressPickerWindow(FilterLawyerActivity.this);

        addressPickerWindow.setSelectedAddress(mProvince, mCity, mArea);

        addressPickerWindow.initialize();

        addressPickerWindow.showAtLocation((View) findViewById(R.id.viewPop), Gravity.TOP, 0, 0);
        addressPickerWindow.setListener(new AddressPickerWindow.AddressSelectionListener() {
            @Override
            public void onAddressSelected(String province, String city, String area) {
                mArea = area;
                mProvince = province;
                mCity = city;

                btnRegion.setText(province + " - " + city + " - " + area);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_lawyer_layout);

        initView();

        setEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for INDUSTRY_REQUEST is handled, so a cancelled picker leaves the
        // earlier choice in place. Name and id are read under the keys spelled here, and these
        // must match the keys the picker puts.
        if (resultCode == Activity.RESULT_OK && requestCode == INDUSTRY_REQUEST) {
            Bundle bundle = data.getExtras();

            if (bundle != null) {
                mIndustry = bundle.getString("selectedIndustry");
                mIndustryId = bundle.getString("selectedIndtustryId");

                btnIndustry.setText(mIndustry);
            }
        }
    }

    /**
     * Checking a box unchecks its opposite in the same pair. That uncheck calls this method again
     * with isChecked false, which returns at the first test, so no loop forms. Unchecking a box
     * never changes its partner.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (!isChecked) {
            return;
        }

        // ascending and descending order of the same field exclude each other
        switch (buttonView.getId()) {
            case R.id.cbScoreOrderDesc:
                if (isChecked) {
                    if (cbScoreAsc.isChecked()) {
                        cbScoreAsc.setChecked(false);
                    }
                }
                break;
            case R.id.cbScoreOrderAsc:

                if (isChecked) {
                    if (cbScoreDesc.isChecked()) {
                        cbScoreDesc.setChecked(false);
                    }
                }
                break;
            case R.id.cbWorkYearDesc:
                if (isChecked) {
                    if (cbWorkYearAsc.isChecked()) {
                        cbWorkYearAsc.setChecked(false);
                    }
                }
                break;
            case R.id.cbWorkYearAsc:
                if (isChecked) {
                    if (cbWorkYearDesc.isChecked()) {
                        cbWorkYearDesc.setChecked(false);
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnCancel:
                setResult(Activity.RESULT_CANCELED);

                finish();

                ActivityAnim.slideOutToBottom(FilterLawyerActivity.this);
                break;

            case R.id.btnRegion:
                showRegion();
                break;

            case R.id.btnIndustry:
                gotoSelectIndustry();
                break;

            case R.id.btnResetFilter:
                resetFilterStatus();
                break;

            case R.id.btnOK:

                Intent data = new Intent();

                // The sort orders are computed just before the extras are written. All six extras
                // are always put, and region and industry may be null or empty.
                getFilterData();

                data.putExtra("province", mProvince);
                data.putExtra("city", mCity);
                data.putExtra("area", mArea);
                data.putExtra("industry", mIndustryId);
                data.putExtra("scoreOrder", mScoreOrder);
                data.putExtra("workYearOrder", mWorkYearOrder);

                setResult(Activity.RESULT_OK, data);

                finish();

                ActivityAnim.slideOutToBottom(FilterLawyerActivity.this);

                break;
        }

    }

}
