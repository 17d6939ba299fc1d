/*
 * Shows a court's name, address and main phone number taken from the launching Intent's extras,
 * with buttons to dial that number or save it as a new device contact. onCreate binds the views,
 * registers this class as their click listener and then runs initData, so the fields and views are
 * filled before any click can read them. onClick routes each button to the shared permission
 * checks from BasePhoneActivity before calling callPhone or writeContacts, and both of those work
 * from the fields that initData set.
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
 * 法院详情界面
 */
public class CourtDetailActivity extends BasePhoneActivity implements View.OnClickListener {

    private ImageButton btnBack = null;
    private TextView tvCourtName = null;
    private TextView tvAddress = null;
    private TextView tvPhoneNumber = null;
    private Button btnSave = null;
    private ImageView btnPhone = null;
    /**
     * Set only from the extras; with no extras they stay null and the views keep their layout
     * text.
     */
    private String mCourtName = null;
    private String mAddress = null;
    private String mPhoneNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_court_detail);
        initView();
        setEvents();

        // initData comes last because it calls setText on views that initView binds.
        initData();
    }

    /**
     * 得到界面跳转参数
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mCourtName = bundle.getString("courtName");
            tvCourtName.setText(mCourtName);

            mAddress = bundle.getString("address");
            tvAddress.setText(mAddress);

            mPhoneNumber = bundle.getString("phoneNumber");
            tvPhoneNumber.setText(mPhoneNumber);
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        tvCourtName = (TextView) findViewById(R.id.tvCourtName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnPhone = (ImageView) findViewById(R.id.btnPhone);
    }

    /**
     * 注册事件
     */
    private void setEvents() {
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
    }

    /**
     * 打电话到法院主号
     */
    @Override
    public void callPhone() {
        // 拨打法院电话
        if (!StringUtil.isEmpty(mPhoneNumber)) {
            // ACTION_CALL dials straight away, so the call permission is checked here; an empty
            // number skips the whole block and gives no feedback.
            if (SystemUtil.hasCallPhonePermission(this)) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNumber));
                startActivity(intent);
            } else {
                ToastUtil.showToast(this, R.mipmap.icon_info, "电话功能已经被限制");
            }
        }
    }

    /**
     * 处理点击事件
     *
     * @param view view 控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                goBackup();
                break;
            case R.id.btnSave:
                // Saving requires the contacts permission first, which falls back to the base
                // class prompt, and then the call permission, which falls back to a toast, before
                // writeContacts runs.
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
                // The base class's phone check gates dialing; callPhone also repeats its own
                // permission test.
                if (!checkPhonePermisions()) {
                    showSetPhonePermision();
                } else {
                    callPhone();
                }
                break;
        }
    }

    @Override
    public void writeContacts() {
        ContentResolver resolver = getContentResolver();
        //获取系统的 Contacts 表的地址
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        Uri datauri = Uri.parse("content://com.android.contacts/data");
        //准备插入一个空的联系人
        ContentValues values = new ContentValues();
        // The raw contact is inserted before the data rows that reference it by raw_contact_id,
        // the id its returned Uri ends with.
        long id = ContentUris.parseId(resolver.insert(uri, values));
        // A new ContentValues for each data row keeps columns from the previous insert out of it.
        values = new ContentValues();
        //依次插入 联系人id，数据类型，数据
        values.put("raw_contact_id", id);
        // The phone_v2 MIME type makes this row a phone number with its value in data1.
        values.put("mimetype", "vnd.android.cursor.item/phone_v2");
        values.put("data1", mPhoneNumber);
        resolver.insert(datauri, values);
        values = new ContentValues();

        //依次插入 联系人id，数据类型，数据
        values.put("raw_contact_id", id);
        values.put("mimetype", "vnd.android.cursor.item/name");
        // The contact is named after the court, so the saved entry reads as the court's name with
        // its main number.
        values.put("data1", mCourtName);
        resolver.insert(datauri, values);
        // The toast is shown once the inserts have been issued, whatever they returned.
        ToastUtil.showToast(this, R.mipmap.icon_info, "已添加至于你的通讯录");
    }
}
