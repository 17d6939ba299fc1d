/*
 * Shows one contact's details passed in through the launching Intent's extras, and lets the user
 * dial the number, save it to the device contacts, or open the feedback screen. onCreate inflates
 * the layout, binds the views in initView, attaches this class as click listener in setEvent and
 * then runs initData, which copies the extras into the m* fields and fills the views. The click
 * handlers read those same fields later: callPhone dials mPhoneNumber, writeContacts stores
 * mPhoneNumber under mWorkName, and gotoCourtFeedback forwards mCourtContactId. The permission
 * checks and prompts used here come from BasePhoneActivity.
 */
package cn.melrerix.app.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BasePhoneActivity;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.SystemUtil;
import cn.melrerix.app.util.ToastUtil;

/**
 * 法官详情界面
 */
public class CourtContactDetailActivity extends BasePhoneActivity implements View.OnClickListener {

    private Button btnSave = null;
    private ImageButton btnBack = null;
    private ImageView btnPhone = null;

    private TextView tvCourtName = null;
    private TextView tvDepartment = null;
    private TextView tvOffice = null;
    private TextView tvPhoneNumber = null;
    private TextView tvRegion = null;

    private TextView tvWorkerName = null;
    private TextView tvDuty = null;

    private Button btnWrong = null;
    private Button btnAddFeedback = null;


    /**
     * Filled only by initData from the Intent extras; they stay null when the Intent carries no
     * extras, and the views then keep their layout text.
     */
    private String mWorkName = null;
    private String mCourtName = null;
    private String mDepartment = null;
    private String mDuty = null;
    private String mPhoneNumber = null;
    private String mRegion = null;
    private String mOffice = null;

    /**
     * Read with Bundle.getInt, so a missing "courtContactId" extra leaves 0, and that 0 is what
     * gotoCourtFeedback forwards.
     */
    private int mCourtContactId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_court_contact_detail);
        // initView must run before initData because initData calls setText and setVisibility on
        // the views it binds; swapping them would dereference null fields.
        initView();
        setEvent();

        initData();
    }

    /**
     * 得到页面跳转参数
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mWorkName = bundle.getString("workerName");
            mCourtName = bundle.getString("courtName");
            mDepartment = bundle.getString("department");
            mDuty = bundle.getString("duty");
            mPhoneNumber = bundle.getString("phoneNumber");
            mRegion = bundle.getString("region");
            mOffice = bundle.getString("office");
            mCourtContactId = bundle.getInt("courtContactId");
            tvDepartment.setText(mDepartment);
            tvCourtName.setText(mCourtName);

            // An empty duty hides its view instead of leaving a blank line; the worker name below
            // follows the same rule.
            if (!StringUtil.isEmpty(mDuty)) {
                tvDuty.setText(mDuty);
            } else {
                tvDuty.setVisibility(View.GONE);
            }

            if (!StringUtil.isEmpty(mWorkName)) {
                tvWorkerName.setText(mWorkName);
            } else {
                tvWorkerName.setVisibility(View.GONE);
            }

            // A missing office reveals btnAddFeedback so the user can supply one; when an office
            // is present it is shown and the button keeps the visibility the layout gives it.
            if (StringUtil.isEmpty(mOffice)) {
                btnAddFeedback.setVisibility(View.VISIBLE);
            } else {
                tvOffice.setText(mOffice);
            }

            tvPhoneNumber.setText(mPhoneNumber);
            tvRegion.setText(mRegion);
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        tvWorkerName = (TextView) findViewById(R.id.tvWorkName);
        tvDuty = (TextView) findViewById(R.id.tvDuty);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        tvRegion = (TextView) findViewById(R.id.tvRegion);
        tvCourtName = (TextView) findViewById(R.id.tvCourtName);
        tvDepartment = (TextView) findViewById(R.id.tvDepartment);
        tvOffice = (TextView) findViewById(R.id.tvOffice);

        btnPhone = (ImageView) findViewById(R.id.btnPhone);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnWrong = (Button) findViewById(R.id.btnWrong);
        btnAddFeedback = (Button) findViewById(R.id.btnAddFeedback);
    }

    /**
     * 注册事件
     */
    private void setEvent() {
        btnPhone.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        btnWrong.setOnClickListener(this);
        btnAddFeedback.setOnClickListener(this);
    }

    /**
     * 打电话到联系人办公电话
     */
    @Override
    public void callPhone() {
        // 拨打联系人电话
        if (!StringUtil.isEmpty(mPhoneNumber)) {
            // ACTION_CALL places the call directly without the dialer's confirmation, so it needs
            // the call permission; without it only a toast appears. An empty number does nothing
            // at all, with no toast.
            if (SystemUtil.hasCallPhonePermission(this)) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNumber));
                startActivity(intent);
            } else {
                ToastUtil.showToast(this, R.mipmap.icon_info, "电话功能已经被限制");
            }
        }
    }

    /**
     * 注册点击事件
     *
     * @param view view 控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both feedback buttons open the same screen and differ only in the isUpdateTitle
            // flag: false when adding an office number, true when reporting wrong details.
            case R.id.btnAddFeedback:
                gotoCourtFeedback(false);
                break;
            case R.id.btnWrong:
                gotoCourtFeedback(true);
                break;
            case R.id.btnSave:
                // Saving needs two checks in turn: the contacts permission, which falls back to
                // the base class's prompt, and then the call permission, which falls back to a
                // toast; only when both pass does writeContacts run.
                if (!checkReadContactPermisions()) {
                    showSetCantactPermision();
                } else {
                    if (SystemUtil.hasCallPhonePermission(this)) {
                        writeContacts();
                    } else {
                        ToastUtil.showToast(this, R.mipmap.icon_info, "电话功能已经被限制");
                    }
                }
                break;
            case R.id.btnPhone:
                // Dialing first checks the base class's phone permission and shows its prompt on
                // failure; callPhone then repeats its own permission check before starting the
                // call.
                if (!checkPhonePermisions()) {
                    showSetPhonePermision();
                } else {
                    callPhone();
                }
                break;
            case R.id.btnBack:
                goBackup();
                break;
        }
    }

    /**
     * 跳转添加办公电话
     */
    private void gotoCourtFeedback(boolean isUpdateTitle) {
        final Intent intent = new Intent(CourtContactDetailActivity.this, AddCourtFeedbackActivity.class);
        // The extra is keyed "CourtContactID", a different spelling from the "courtContactId" this
        // screen reads, so the receiving screen has to look up this exact key.
        intent.putExtra("CourtContactID", mCourtContactId);
        intent.putExtra("isUpdateTitle", isUpdateTitle);
        startActivity(intent);
    }

    @Override
    public void writeContacts() {
        ContentResolver resolver = getContentResolver();
        //获取系统的 Contacts 表的地址
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        Uri datauri = Uri.parse("content://com.android.contacts/data");
        //准备插入一个空的联系人
        ContentValues values = new ContentValues();
        // The raw contact row goes in first so both data rows can point at it through
        // raw_contact_id: the id is the one its returned Uri ends with.
        long id = ContentUris.parseId(resolver.insert(uri, values));
        // A fresh ContentValues for each row keeps one insert's columns from carrying into the
        // next.
        values =new ContentValues();
        //依次插入 联系人id，数据类型，数据
        values.put("raw_contact_id", id);
        // The phone_v2 MIME type marks this data row as a phone number whose value sits in data1;
        // no phone-type column is set.
        values.put("mimetype", "vnd.android.cursor.item/phone_v2");
        values.put("data1", mPhoneNumber);
        resolver.insert(datauri, values);
        values =new ContentValues();

        //依次插入 联系人id，数据类型，数据
        values.put("raw_contact_id", id);
        // The name row's data1 becomes the contact's display name, so the saved entry is titled
        // with the worker's name rather than the court's.
        values.put("mimetype", "vnd.android.cursor.item/name");
        values.put("data1", mWorkName);
        resolver.insert(datauri, values);
        // The success toast follows the three inserts without inspecting what they returned.
        ToastUtil.showToast(this, R.mipmap.icon_info, "已添加至于你的通讯录");
    }
}
