/*
 * First step of creating or editing a demand. The user ticks one of six assistance types and picks
 * a province, city and district. Next then checks both and opens AddDemandSecondActivity with them
 * as extras. A demandModel extra switches to edit mode, which prefills the region and type and
 * passes the model on. The checkboxes act as a single-choice group through onCheckedChanged, and
 * getTypeId turns the checked box into the numeric type string that is sent onward.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.model.APIModel.DemandDetailAPIModel;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.AddressPickerWindow;

/**
 * 创建律政案件页面
 */
public class AddDemandActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Button btnRegion;

    private CheckBox cbHouse;
    private CheckBox cbLand;
    private CheckBox cbBusiness;
    private CheckBox cbCar;
    private CheckBox cbMarry;
    private CheckBox cbOther;

    private ImageButton btnBack;
    private Button btnNext;
    private Button btnAddDemand;

    private View viewPop = null;

    /**
     * Region parts set by the picker or taken from the edited model; Next requires all three to be
     * non-empty.
     */
    private String mProvince;
    private String mCity;
    private String mArea;
    /**
     * True only when the demandModel extra is present; forwarded as the isEditor extra.
     */
    private boolean isEditor = false;
    private DemandDetailAPIModel.ResultModel.DemandModel model;
    /**
     * Type code as a string; starts empty and is written by both getTypeId and setTypeId.
     */
    private String mDemandType = "";

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("demandModel")) {
                isEditor = true;
                model = (DemandDetailAPIModel.ResultModel.DemandModel) b.getSerializable("demandModel");
                // Region and button text use the same "province - city - district" format as the
                // picker listener.
                mArea = model.getDistrict();
                mCity = model.getCity();
                mProvince = model.getProvince();
                btnRegion.setText(mProvince + " - " + mCity + " - " + mArea);
                // Runs after setEvents, so checking the matching box also clears the others
                // through onCheckedChanged.
                setTypeId(model.getTypeId());
            }
        }

    }

    /**
     * 初始化界面控件
     *
     * @Title: initView
     */
    private void initView() {
        viewPop = this.findViewById(R.id.viewPop);
        btnRegion = (Button) findViewById(R.id.btnRegion);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnNext = (Button) findViewById(R.id.btnNext);
        cbBusiness = (CheckBox) findViewById(R.id.cbBusiness);
        cbCar = (CheckBox) findViewById(R.id.cbCar);
        cbLand = (CheckBox) findViewById(R.id.cbLand);
        cbOther = (CheckBox) findViewById(R.id.cbOther);
        cbMarry = (CheckBox) findViewById(R.id.cbMarry);
        cbHouse = (CheckBox) findViewById(R.id.cbHouse);
    }

    /**
     * Unchecks all six boxes; used by onCheckedChanged before it re-checks the tapped one.
     */
    private void resetCheckBoxStatus() {
        cbCar.setChecked(false);
        cbBusiness.setChecked(false);
        cbLand.setChecked(false);
        cbOther.setChecked(false);
        cbMarry.setChecked(false);
        cbHouse.setChecked(false);
    }

    /**
     * 设置事件
     *
     * @Title: setEvents
     */
    private void setEvents() {
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnRegion.setOnClickListener(this);
        cbCar.setOnCheckedChangeListener(this);
        cbBusiness.setOnCheckedChangeListener(this);
        cbLand.setOnCheckedChangeListener(this);
        cbOther.setOnCheckedChangeListener(this);
        cbMarry.setOnCheckedChangeListener(this);
        cbHouse.setOnCheckedChangeListener(this);
    }

    /**
     * 选择地区
     *
     * @Title: showRegion
     */
    private void showRegion() {
        // The picker opens on the current selection, anchored to the top of viewPop. The listener
        // set after showing stores the chosen parts and refreshes the button label.
        AddressPickerWindow pw = new AddressPickerWindow(this);
        pw.setSelectedAddress(mProvince, mCity, mArea);
        pw.initialize();
        pw.showAtLocation((View) findViewById(R.id.viewPop),
                Gravity.TOP, 0, 0);
        pw.setListener(new AddressPickerWindow.AddressSelectionListener() {

            @Override
            public void onAddressSelected(String province, String city, String region) {
                mArea = region;
                mProvince = province;
                mCity = city;
                btnRegion.setText(province + " - " + city + " - " + region);
            }
        });
    }

    /**
     * Checks the boxes in a fixed order and takes the first checked one: house 1, land 2, business
     * 3, car 4, marriage 5, other 99. When none is checked, mDemandType keeps its earlier value,
     * which is empty unless setTypeId or an earlier call wrote it.
     */
    public String getTypeId() {

        if (cbHouse.isChecked() == true) {
            mDemandType = "1";
        } else if (cbLand.isChecked() == true) {
            mDemandType = "2";
        } else if (cbBusiness.isChecked() == true) {
            mDemandType = "3";
        } else if (cbCar.isChecked() == true) {
            mDemandType = "4";
        } else if (cbMarry.isChecked() == true) {
            mDemandType = "5";
        } else if (cbOther.isChecked() == true) {
            mDemandType = "99";
        }
        return mDemandType;
    }

    /**
     * Checking a box first clears all six, and the switch then sets the tapped box back to its new
     * state, so at most one stays checked. Unchecking a box leaves the others untouched.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            resetCheckBoxStatus();
        }

        switch (buttonView.getId()) {
            case R.id.cbHouse:
                cbHouse.setChecked(isChecked);
                break;
            case R.id.cbLand:
                cbLand.setChecked(isChecked);
                break;

            case R.id.cbBusiness:
                cbBusiness.setChecked(isChecked);
                break;

            case R.id.cbCar:
                cbCar.setChecked(isChecked);
                break;

            case R.id.cbMarry:
                cbMarry.setChecked(isChecked);
                break;

            case R.id.cbOther:
                cbOther.setChecked(isChecked);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBackup();
                break;
            case R.id.btnRegion:
                showRegion();
                break;
            case R.id.btnNext: {
                // Network and login are checked first. The type is checked, then the region, and
                // each missing part shows a toast and stops at the first gap.
                boolean isLogin= checkNetAndLogin();
                if (isLogin==true) {
                    String demandTypeId = getTypeId();
                    if (StringUtil.isEmpty(demandTypeId)) {
                        ToastUtil.showToast(this, R.mipmap.icon_info, "请选择协助类型！");
                        break;
                    }
                    if (StringUtil.isEmpty(mProvince) || StringUtil.isEmpty(mCity)
                            || StringUtil.isEmpty(mArea)) {
                        ToastUtil.showToast(this, R.mipmap.icon_info, "请选择协助地区！");
                        break;
                    }
                    Intent intent = new Intent();
                    intent.setClass(this, AddDemandSecondActivity.class);
                    intent.putExtra("province", mProvince);
                    intent.putExtra("city", mCity);
                    intent.putExtra("area", mArea);
                    intent.putExtra("demandTypeID", demandTypeId);
                    intent.putExtra("isEditor", isEditor);
                    // demandModel is null when creating and holds the edited model when editing.
                    intent.putExtra("demandModel", model);
                    startActivity(intent);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.addActivity(this);
        setContentView(R.layout.activity_add_demand_layout);
        // Without a stored token the login screen opens and this activity is finished.
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
            finish();
        }
        initView();
        setEvents();
        initData();
    }

    /**
     * Stores the code and checks the matching box; e.g. 99 checks Other. An unknown code checks
     * nothing but stays in mDemandType, so getTypeId returns it while no box is checked.
     */
    public void setTypeId(int typeId) {
        mDemandType = String.valueOf(typeId);
        switch (typeId) {
            case 1:
                cbHouse.setChecked(true);
                break;
            case 2:
                cbLand.setChecked(true);
                break;
            case 3:
                cbBusiness.setChecked(true);
                break;
            case 4:
                cbCar.setChecked(true);
                break;
            case 5:
                cbMarry.setChecked(true);
                break;
            case 99:
                cbOther.setChecked(true);
                break;
            default:
                break;
        }

    }

}
