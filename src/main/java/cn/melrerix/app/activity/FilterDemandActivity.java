/*
 * Presents a filter screen for demands and returns the chosen criteria to the caller as Intent
 * extras. onCreate binds the views, attaches listeners and starts an asynchronous load of demand
 * types. When that load succeeds, the parsed list is put into a grid adapter on the UI thread.
 * Checkbox states, the region picked in the address popup and the selection flags on the type
 * items become comma-separated strings only when OK is pressed, which then sets RESULT_OK and
 * finishes. Cancel finishes with RESULT_CANCELED, and Reset unchecks all seven checkboxes, clears
 * the region and deselects every loaded type.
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
import android.widget.GridView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.FilterTypeAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.APIModel.DemandTypeListModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.AddressPickerWindow;

import cz.msebera.android.httpclient.Header;

public class FilterDemandActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private View viewPop;

    private CheckBox cbDemandInit;
    private CheckBox cbDemandProgress;
    private CheckBox cbDemandComplete;

    private CheckBox cbMoneyAlreadyPay;
    private CheckBox cbMoneyNoPay;

    private CheckBox cbMoneyAmountDesc;
    private CheckBox cbMoneyAmountAsc;

    private Button btnCancel;
    private Button btnResetFilter;
    private Button btnRegion;
    private Button btnOK;

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them.
     * getTypeList writes it when the load succeeds, and initDemandTypes reads its result list
     * right after.
     */
    private static DemandTypeListModel demandTypeListModel;

    private GridView gvTypeList;

    /**
     * Stays null until the type list has loaded; getSelectFilterValue and resetDemandTypes both
     * check for that.
     */
    private FilterTypeAdapter demandListAdapter = null;

    /**
     * Region parts are null until the user picks an address or presses Reset, which sets them to
     * empty strings. They are handed to the picker as the current selection and sent with OK as
     * they are.
     */
    private String mProvince;
    private String mCity;
    private String mArea;

    /**
     * These four hold the filter output. getSelectFilterValue appends to them, so they must be
     * empty when it runs; it is called only from the OK branch, which finishes the activity right
     * after.
     */
    private String mDemandType = "";

    private String mPayStatus = "";
    private String mMoneyAmount = "";
    private String mDemandStatus = "";

    /**
     * Demand status is appended in a fixed order: init adds "0", complete adds "20,21", progress
     * adds "2". With init and progress checked this gives "0,2," and then "0,2" once the last
     * comma is dropped. Pay status works the same way with "0" and "1".
     */
    private void getSelectFilterValue() {

        if (cbDemandInit.isChecked()) {
            mDemandStatus += "0,";
        }

        if (cbDemandComplete.isChecked()) {
            mDemandStatus += "20,21,";
        }

        if (cbDemandProgress.isChecked()) {
            mDemandStatus += "2,";
        }

        // drop the trailing comma
        if (!StringUtil.isEmpty(mDemandStatus)) {
            mDemandStatus = mDemandStatus.substring(0, mDemandStatus.length() - 1);
        }

        if (cbMoneyAlreadyPay.isChecked()) {
            mPayStatus += "0,";
        }

        if (cbMoneyNoPay.isChecked()) {
            mPayStatus += "1,";
        }

        if (!StringUtil.isEmpty(mPayStatus)) {
            mPayStatus = mPayStatus.substring(0, mPayStatus.length() - 1);
        }

        // The amount order is a single value, not a list: ascending wins and gives "2", descending
        // gives "1", and neither gives "0". One of the three is always set, so the moneyAmount
        // extra is always sent.
        if (cbMoneyAmountAsc.isChecked()) {
            mMoneyAmount = "2";
        } else if (cbMoneyAmountDesc.isChecked()) {
            mMoneyAmount = "1";
        } else {
            mMoneyAmount = "0";
        }

        // Reads the selection flags kept on the model items. If type ids 3 and 7 are selected, the
        // result is "3,7". Before the type list has loaded, or after its load failed, there is none.
        for (int i = 0; demandListAdapter != null && i < demandListAdapter.types.size(); i++) {
            DemandTypeListModel.ResultModel result = demandListAdapter.types
                    .get(i);

            if (result.isSelected()) {
                mDemandType += result.getTypeId() + ",";
            }
        }

        if (!StringUtil.isEmpty(mDemandType)) {
            mDemandType = mDemandType.substring(0, mDemandType.length() - 1);
        }

    }

    /**
     * Nothing else starts this load, so if it fails the grid stays empty and only a toast is
     * shown.
     */
    private void getTypeList() {
        ApiProvider.getLawyerApi().getDemandTypes(new ResponseHandler<String>() {
            @Override
            public void onSuccess(String content, Header[] headers, int statusCode) {
                LogUtil.i(content);
                demandTypeListModel = GsonUtil
                        .fromJson2(content, DemandTypeListModel.class);

                // Only the adapter setup is moved to the UI thread, since it attaches the adapter
                // to the GridView.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initDemandTypes();
                    }
                });
            }

            @Override
            public void onFailure(String content, Header[] headers, int statusCode) {
                ToastUtil.showToast(FilterDemandActivity.this, R.mipmap.icon_info,
                        getString(R.string.get_lawyer_list_fail));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_demand_layout);

        initView();

        setEvents();

        initData();
    }

    private void initData() {
        getTypeList();
    }

    private void initDemandTypes() {
        // A new adapter replaces any earlier one. Its types list is the model's own result list,
        // so the selection flags stored on these items are what getSelectFilterValue later reads
        // and resetDemandTypes clears.
        demandListAdapter = new FilterTypeAdapter(this);

        demandListAdapter.types = demandTypeListModel.getResult();

        gvTypeList.setAdapter(demandListAdapter);
    }

    private void initView() {

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnResetFilter = (Button) findViewById(R.id.btnResetFilter);
        btnRegion = (Button) findViewById(R.id.btnRegion);

        cbDemandInit = (CheckBox) findViewById(R.id.cbDemandInit);
        cbDemandProgress = (CheckBox) findViewById(R.id.cbDemandProgress);
        cbDemandComplete = (CheckBox) findViewById(R.id.cbDemandComplete);

        cbMoneyAlreadyPay = (CheckBox) findViewById(R.id.cbMoneyAlreadyPay);
        cbMoneyNoPay = (CheckBox) findViewById(R.id.cbMoneyNoPay);

        cbMoneyAmountDesc = (CheckBox) findViewById(R.id.cbMoneyAmountDesc);
        cbMoneyAmountAsc = (CheckBox) findViewById(R.id.cbMoneyAmountAsc);

        gvTypeList = (GridView) findViewById(R.id.gvTypeList);

        viewPop = findViewById(R.id.viewPop);

        btnOK = (Button) findViewById(R.id.btnOK);

    }

    private void resetDemandTypes() {
        // No type list has loaded, so no type is selected.
        if (demandListAdapter == null) {
            return;
        }

        for (int i = 0; i < demandListAdapter.types.size(); i++) {
            demandListAdapter.types.get(i).setSelected(false);
        }

        // The flags live on the items and not in the views, so the grid must be told to redraw
        // before the cleared state shows.
        demandListAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecking the amount boxes here fires onCheckedChanged with isChecked false, which does
     * nothing. The filter strings are not touched here; they are built from the controls when OK
     * is pressed.
     */
    private void resetFilterStatus() {

        if (cbDemandInit.isChecked())
            cbDemandInit.setChecked(false);

        if (cbDemandComplete.isChecked())
            cbDemandComplete.setChecked(false);

        if (cbDemandProgress.isChecked())
            cbDemandProgress.setChecked(false);

        if (cbMoneyAlreadyPay.isChecked())
            cbMoneyAlreadyPay.setChecked(false);

        if (cbMoneyAmountAsc.isChecked())
            cbMoneyAmountAsc.setChecked(false);

        if (cbMoneyAmountDesc.isChecked())
            cbMoneyAmountDesc.setChecked(false);

        if (cbMoneyNoPay.isChecked())
            cbMoneyNoPay.setChecked(false);

        btnRegion.setText("+");

        mCity = "";
        mProvince = "";
        mArea = "";

        resetDemandTypes();
    }

    private void setEvents() {
        btnRegion.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnResetFilter.setOnClickListener(this);

        cbMoneyAmountDesc.setOnCheckedChangeListener(this);
        cbMoneyAmountAsc.setOnCheckedChangeListener(this);
    }

    /**
     * A new popup is built on each press and seeded with the current region, which may still be
     * null. On a pick, the listener stores the three parts and shows them on the button: province
     * A, city B and area C give "A - B - C".
     */
    private void showRegion() {

        AddressPickerWindow addressPickerWindow = new AddressPickerWindow(
                FilterDemandActivity.this);

        addressPickerWindow.setSelectedAddress(mProvince, mCity, mArea);

        addressPickerWindow.initialize();

        addressPickerWindow.showAtLocation(
                (View) findViewById(R.id.viewPop), Gravity.TOP, 0, 0);

        addressPickerWindow
                .setListener(new AddressPickerWindow.AddressSelectionListener() {
                    @Override
                    public void onAddressSelected(String province,
                                                  String city, String area) {
                        mArea = area;
                        mProvince = province;
                        mCity = city;

                        btnRegion.setText(province + " - " + city + " - "
                                + area);
                    }
                });

    }

    /**
     * Checking one amount box unchecks the other. That uncheck enters this method again with
     * isChecked false and passes both ifs, so the calls stop after one round.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();

        // ascending and descending amount order exclude each other
        switch (id) {
            case R.id.cbMoneyAmountDesc:
                if (isChecked)
                    if (cbMoneyAmountAsc.isChecked()) {
                        cbMoneyAmountAsc.setChecked(false);
                    }
                break;

            case R.id.cbMoneyAmountAsc:
                if (isChecked)
                    if (cbMoneyAmountDesc.isChecked()) {
                        cbMoneyAmountDesc.setChecked(false);
                    }
                break;
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.btnCancel:
                // The result is set before finish() so that the caller receives it.
                setResult(Activity.RESULT_CANCELED);

                finish();

                ActivityAnim.slideOutToBottom(FilterDemandActivity.this);
                break;

            case R.id.btnRegion:
                showRegion();
                break;

            case R.id.btnResetFilter:
                resetFilterStatus();
                break;

            case R.id.btnOK:

                Intent data = new Intent();

                getSelectFilterValue();

                // Region parts are always put, even when null or empty. The other four extras are
                // left out when their string is empty, so an unset filter is absent rather than
                // blank.
                data.putExtra("province", mProvince);
                data.putExtra("city", mCity);
                data.putExtra("area", mArea);

                if (!StringUtil.isEmpty(mDemandStatus))
                    data.putExtra("demandStatus", mDemandStatus);

                if (!StringUtil.isEmpty(mPayStatus))
                    data.putExtra("payStatus", mPayStatus);

                if (!StringUtil.isEmpty(mMoneyAmount))
                    data.putExtra("moneyAmount", mMoneyAmount);

                if (!StringUtil.isEmpty(mDemandType))
                    data.putExtra("demandType", mDemandType);

                setResult(Activity.RESULT_OK, data);

                finish();

                ActivityAnim.slideOutToBottom(FilterDemandActivity.this);
                break;
        }
    }

}
