/*
 * Runs the second step of posting or editing a demand. It collects a title, a description, a
 * budget from a picker, a finish date, an express option and up to five photos, then sends them to
 * the lawyer API. The intent extras decide the mode: with isEditor set, the fields and photos are
 * filled from a serialized demand model, and submitting calls updateDemand instead of saveDemand.
 * On submit, needUploadImageUrl and uploadImage upload local photos one at a time, and each upload
 * success starts the next. Only when no local photos remain does getAllImageUrlStrings join the
 * collected URLs and the demand get sent. A new demand then opens the payment screen with the
 * total from calcAmount, and an edited one closes the registered activities.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BasePhotoActivity;
import cn.melrerix.app.adapter.PictureAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.callback.ImageItemClickListener;
import cn.melrerix.app.callback.StringValueCallback;
import cn.melrerix.app.model.APIModel.DemandDetailAPIModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.model.ViewModel.ImageItem;
import cn.melrerix.app.net.ApiCallback;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.ImageUtils;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.WheelPickerPopup;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks, express checkbox changes and photo grid taps on its own views, and overrides
 * the addImage, updateImage and deleteImage hooks inherited through BasePhotoActivity.
 */
public class AddDemandSecondActivity extends BasePhotoActivity implements View.OnClickListener,
                                                                         CompoundButton.OnCheckedChangeListener,
                                                                         ImageItemClickListener {

    private EditText etDemandName;
    private EditText etDemandContent;
    private TextView tvDemandMoney;
    private TextView tvFinishDate;
    private TextView tvTotalAmount;
    private CheckBox btnExpress;
    private Button   btnAddDemand;

    // 结束时间
    private String mFinishTime;
    /**
     * Location and demand type come only from the launching intent's extras and are passed
     * unchanged to both addDemand and updateDemand.
     */
    private String mProvince;
    private String mCity;
    private String mArea;
    private String mTypeId;
    // 是否加急
    private String mRank = "0";
    // 总费用
    private String mTotalAmount;
    // 预算金额
    private String mMoney;
    // 项目名称
    private String mDemandName;
    // 项目描述
    private String mDemandContent;

    /**
     * These are static, so every instance shares them; each picker is replaced by a new popup on
     * every tap, and initData rebuilds datelist.
     */
    private static WheelPickerPopup       moneyWheelView = null;
    private static WheelPickerPopup       dateWheelView = null;
    private static List<String>           datelist = null;

    /**
     * Set only in edit mode; updateDemand reads its demand id and initData reads its images, both
     * only when isEditor is true.
     */
    private DemandDetailAPIModel.ResultModel.DemandModel model;

    // 新需求产生的id
    private int mDemandId = 0;

    /**
     * Rebuilt on each getAllImageUrlStrings call, so it holds only the most recently joined URL
     * list.
     */
    private StringBuilder sb = null;

    /**
     * Serves only as the anchor view for both wheel pickers' showAtLocation calls.
     */
    private View      viewPop       = null;
    private ImageButton btnBack = null;

    // 判断是否为编辑编辑  true 为编辑
    private boolean isEditor = false;


    /**
     * Grid width depends on mode: 5 columns for a new demand, 6 when editing.
     */
    private RecyclerView listPictures = null;
    private PictureAdapter photoAdapter = null;
    private RecyclerView.LayoutManager mLayoutManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_demand_second_layout);
        CommonUtil.addActivity(this);

        // initView must run first so that setEvents and initData find their views; setEvents runs
        // before initData, so in edit mode btnExpress.setChecked(true) already reaches
        // onCheckedChanged and calcAmount.
        initView();

        setEvents();

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the addActivity registration made in onCreate.
        CommonUtil.removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBackup();
                break;
            case R.id.tvDemandMoney:
                // Opens a fresh amount picker preselected with the current budget; its callback
                // updates mMoney and the total.
                initWheelView(createAmountList(), mMoney);
                break;
            case R.id.tvFinishDate:
                initDateWheelView(datelist, mFinishTime);
                break;
            case R.id.btnAddDemand:
                // The title is required; the description may be left empty.
                mDemandName = etDemandName.getText().toString();
                if (StringUtil.isEmpty(mDemandName)) {
                    ToastUtil.showToast(this, R.mipmap.icon_info, "请描述你的需求");
                    return;
                }

                mDemandContent = etDemandContent.getText().toString();

                // mMoney is set only by the amount picker or, when editing, from the model, and
                // the picker callback also runs calcAmount, so a new demand that gets past this
                // check has mTotalAmount ready for the payment screen.
                if (StringUtil.isEmpty(mMoney)) {
                    ToastUtil.showToast(this, R.mipmap.icon_info, "请选择预算金额");
                    return;
                }

                if (checkNetAndLogin()) {
                    // Disabled to block a second submit while the request is in flight; the
                    // saveDemand callbacks and the upload and update failures enable it again.
                    btnAddDemand.setEnabled(false);
                    showLoading();

                    // needUploadImageUrl starts the upload of the first local photo and returns
                    // true; in that case nothing more happens here, and uploadImage's success
                    // callback sends the demand later.
                    boolean haveImage = needUploadImageUrl();
                    if (!haveImage) {
                        // With no local photos pending, an edit resends the already uploaded URLs,
                        // while a new demand sends an empty image string.
                        if (isEditor) {
                            String images = getAllImageUrlStrings();
                            updateDemand(images);
                        } else {
                            saveDemand("");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any toggle of the express box recomputes both the total and mRank.
        calcAmount();
    }

    private void initView() {
        viewPop = findViewById(R.id.viewPop);
        etDemandName = (EditText) findViewById(R.id.etDemandName);
        etDemandContent = (EditText) findViewById(R.id.etDemandContent);
        tvDemandMoney = (TextView) findViewById(R.id.tvDemandMoney);
        tvFinishDate = (TextView) findViewById(R.id.tvFinishDate);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        btnExpress = (CheckBox) findViewById(R.id.btnExpress);
        btnAddDemand = (Button) findViewById(R.id.btnAddDemand);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        listPictures = (RecyclerView) findViewById(R.id.listPictures);
    }

    private void setEvents() {
        btnAddDemand.setOnClickListener(this);
        tvDemandMoney.setOnClickListener(this);
        tvFinishDate.setOnClickListener(this);
        btnExpress.setOnCheckedChangeListener(this);
        btnBack.setOnClickListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The default finish date is five days ahead; it shows as the hint and is also the value
        // sent if no date is picked.
        mFinishTime = DateUtil.getFiveDaysLaterDate();
        tvFinishDate.setHint(mFinishTime + "(默认5天后)");
        // datelist covers today and the next ten days.
        datelist = createDateData();

        int gridCount = 5;
        if (bundle != null) {
            // isEditor stays false when the extra is missing.
            isEditor = bundle.getBoolean("isEditor");
            if (isEditor) {
                model = (DemandDetailAPIModel.ResultModel.DemandModel) bundle.getSerializable("demandModel");
                mDemandName = model.getTitle();
                etDemandName.setText(mDemandName);

                mDemandContent = model.getDescription();
                etDemandContent.setText(mDemandContent);

                mFinishTime = DateUtil.formatJsonDate(model.getFinishTime());
                tvFinishDate.setText(mFinishTime);

                // Express demands store the budget with the 99 surcharge included, so it is
                // subtracted here: a stored 599.0 with rank 1 gives mMoney "500.0". mMoney is
                // assigned before setChecked because the check change runs calcAmount, which reads
                // it and yields "599" and mRank "1".
                mRank = String.valueOf(model.getRank());
                if (model.getRank() == 1) {
                    mMoney = String.valueOf(model.getBudgetAmount() - 99.0);
                    btnExpress.setChecked(true);
                } else {
                    mMoney = String.valueOf(model.getBudgetAmount());
                }
                tvDemandMoney.setText(mMoney);
                // Replaces the "￥599" text that calcAmount just wrote with the stored value, e.g.
                // "599.0".
                tvTotalAmount.setText(String.valueOf(model.getBudgetAmount()));
                gridCount = 6;
            }

            // Location and type extras are read in both modes; Bundle.getString gives null for a
            // missing key.
            mProvince = bundle.getString("province");
            mCity = bundle.getString("city");
            mArea = bundle.getString("area");
            mTypeId = bundle.getString("demandTypeID");
        }

        mLayoutManager = new GridLayoutManager(this, gridCount);
        listPictures.setLayoutManager(mLayoutManager);
        listPictures.setHasFixedSize(true);

        // The adapter must exist before initPhotos, which assigns its list and attaches it to the
        // grid.
        photoAdapter = new PictureAdapter(this);
        photoAdapter.setListener(this);
        if (isEditor) {
            initPhotos(model.getImages());
        } else {
            initPhotos(null);
        }
    }

    /**
     * 创建金额可选列表
     */
    private List<String> createAmountList() {
        List<String> list = new ArrayList<>();

        // Budgets run from 200 to 2000 in steps of 100, which gives 19 entries, kept as strings so
        // they can be shown and sent as they are.
        for (int i = 200; i <= 2000; i = i + 100) {
            list.add(i + "");
        }
        return list;
    }

    /**
     * 创建日期列表
     */
    private List<String> createDateData() {
        long currentTimeStamp = new Date().getTime();
        List<String> list = new ArrayList<>();
        // The end is ten days after now and the loop steps one full day with an inclusive bound,
        // so it produces 11 dates starting today, each formatted yyyy-MM-dd in the default time
        // zone.
        long lastTimeStamp = currentTimeStamp + 24 * 60 * 60 * 1000L * 10;
        for (long i = currentTimeStamp; i <= lastTimeStamp; i = i + 24L * 60 * 60 * 1000L) {
            DateTime date = new DateTime(i);
            list.add(date.toString("yyyy-MM-dd"));
        }
        return list;
    }


    /**
     * 计算封装费用
     */
    private void calcAmount() {
        // 预算金额
        double amount = 0;
        // An empty budget counts as 0, so toggling express before picking a budget shows ￥99.
        if (!StringUtil.isEmpty(mMoney)) {
            amount = Double.parseDouble(mMoney);
        }
        // mRank is reset on every call so that unchecking express clears the urgent flag.
        mRank = "0";
        if (btnExpress.isChecked()) {
            // 加急处理
            amount += 99.0;
            mRank = "1";
        }
        // The int cast drops any fraction: "500.0" plus 99 gives "599".
        mTotalAmount = String.valueOf((int) amount);
        tvTotalAmount.setText("￥" + mTotalAmount);
    }


    /**
     * 保存需求
     */
    private void saveDemand(String images) {
        ApiProvider.getLawyerApi().addDemand(
                mDemandName,
                mProvince,
                mCity,
                mArea,
                mTypeId,
                mMoney,
                mDemandContent,
                mFinishTime,
                images,
                0,
                mRank,
                new ApiCallback<String>() {
                    @Override
                    public void handleSuccess(String content, Header[] headers, int statusCode) {
                        LogUtil.i(content);
                        hideLoading();
                        btnAddDemand.setEnabled(true);
                        JSONObject json;
                        try {
                            json = new JSONObject(content);
                            json = json.getJSONObject("Result");
                            // Only a Result holding DemandId leads to the payment screen;
                            // otherwise, or on a parse error, the screen stays open with the
                            // button enabled again.
                            if (json.has("DemandId")) {
                                mDemandId = json.getInt("DemandId");
                                gotoPayActivity();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleFailure(String content, Header[] headers, int statusCode) {
                        hideLoading();
                        btnAddDemand.setEnabled(true);
                        if (statusCode == 8000) {
                            // 网络中断
                            showTimeoutInfo();
                        } else {
                            StatusModel statusModel =
                                    GsonUtil.fromJson2(content, StatusModel.class);
                            String code = "";
                            // A body without a status leaves code "", which gets the generic
                            // failure message.
                            try {
                                code = StringUtil.extractSegment(statusModel.getStatus()
                                        .getStatusCode());
                            } catch (Exception e) {
                            }
                            // An extracted code of "08" sends the user to login, and any other
                            // code shows a generic failure toast; in both cases this screen is
                            // finished.
                            if (code.equals("08")) {
                                gotoLogin();
                            } else {
                                ToastUtil.showToast(AddDemandSecondActivity.this,
                                        R.mipmap.icon_info, getString(R.string.get_lawyer_list_fail));
                            }
                            finish();
                        }
                    }
                });
    }

    /**
     * 跳转至支付界面
     */
    private void gotoPayActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PayDemandActivity.class);
        // Passes the total and rank computed by calcAmount and the id returned by addDemand.
        intent.putExtra("totalAmount", mTotalAmount);
        intent.putExtra("demandId", mDemandId);
        intent.putExtra("rank", mRank);
        intent.putExtra("isRelease", true);
        startActivity(intent);
        // Runs after startActivity, so the payment screen is already launched when
        // CommonUtil.finishAllActivities is called.
        CommonUtil.finishAllActivities();
    }

    /**
     * 更新需求
     *
     * @param photoUrls 图片地址字符串
     */
    private void updateDemand(String photoUrls) {
        // Sends the same fields as saveDemand plus the edited model's demand id; photoUrls is the
        // comma-joined URL list.
        ApiProvider.getLawyerApi()
                .updateDemand(mDemandName, mProvince, mCity, mArea, mTypeId, mMoney, mDemandContent,
                        mFinishTime, photoUrls, false, mRank, model.getDemandId(),
                        new ApiCallback<String>() {
                            @Override
                            public void handleSuccess(String content, Header[] headers,
                                                      int statusCode) {
                                JSONObject json;
                                try {
                                    json = new JSONObject(content);
                                    json = json.getJSONObject("Result");
                                    // A Result with DemandId shows a success toast and calls
                                    // finishAllActivities, and this activity finishes in every
                                    // success case, even when parsing fails.
                                    if (json.has("DemandId")) {
                                        mDemandId = json.getInt("DemandId");
                                        ToastUtil.showToast(AddDemandSecondActivity.this,
                                                R.mipmap.icon_success,
                                                "更新任务成功！");
                                        CommonUtil.finishAllActivities();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }

                            @Override
                            public void handleFailure(String content, Header[] headers,
                                                      int statusCode) {
                                hideLoading();
                                btnAddDemand.setEnabled(true);
                                if (statusCode == 8000) {
                                    // 网络中断
                                    showTimeoutInfo();
                                } else {
                                    StatusModel statusModel =
                                            GsonUtil.fromJson2(content, StatusModel.class);
                                    String code = "";
                                    try {
                                        code = StringUtil.extractSegment(statusModel.getStatus()
                                                .getStatusCode());
                                    } catch (Exception e) {
                                    }
                                    if (code.equals("08")) {
                                        gotoLogin();
                                    } else {
                                        ToastUtil.showToast(AddDemandSecondActivity.this,
                                                R.mipmap.icon_info,
                                                getString(R.string.get_lawyer_list_fail));
                                    }
                                    // Unlike the failure path in saveDemand, a non-network failure
                                    // here also calls CommonUtil.finishAllActivities before
                                    // finishing.
                                    CommonUtil.finishAllActivities();
                                    finish();
                                }
                            }
                        });
    }


    private void initDateWheelView(List<String> datelist, String selectedText) {
        // A new popup is built on every tap, and preselection is attempted only when a date is
        // already set.
        dateWheelView = new WheelPickerPopup(this);
        if (!StringUtil.isEmpty(selectedText)) {
            dateWheelView.setSelected(selectedText);
        }
        dateWheelView.setItems(datelist);
        dateWheelView.showAtLocation(viewPop, Gravity.TOP, 0, 0);
        dateWheelView.setListener(new StringValueCallback() {
            @Override
            public void onValue(String value) {
                // The chosen date replaces mFinishTime, which is the value sent with the demand.
                mFinishTime = value;
                tvFinishDate.setText(value);
            }
        });
    }

    private void initWheelView(List<String> amountList, String selectedText) {
        moneyWheelView = new WheelPickerPopup(this);
        if (!StringUtil.isEmpty(selectedText)) {
            moneyWheelView.setSelected(selectedText);
        }
        moneyWheelView.setItems(amountList);
        moneyWheelView.showAtLocation(viewPop, Gravity.TOP, 0, 0);
        moneyWheelView.setListener(new StringValueCallback() {
            @Override
            public void onValue(String value) {
                // Choosing a budget also runs calcAmount, so mTotalAmount and the displayed sum
                // stay in step with mMoney.
                mMoney = value;
                tvDemandMoney.setText(value);
                calcAmount();
            }
        });
    }


    private void initPhotos(List<String> images) {
        List<ImageItem> list = new ArrayList<>();
        if (images != null) {
            int len = images.size();
            for (int i = 0; i < len; i++) {
                // Empty entries from the model are skipped, so only real URLs become photo items.
                if (!StringUtil.isEmpty(images.get(i))) {
                    ImageItem itemModel = new ImageItem();
                    itemModel.setPhotoUrl(images.get(i));
                    itemModel.setAddPictureButton(false);
                    list.add(itemModel);
                }
            }
        }

        // The add-picture item is always appended last; addImage relies on this by inserting ahead
        // of the final position.
        ImageItem addPictureItem = new ImageItem();
        addPictureItem.setAddPictureButton(true);
        list.add(addPictureItem);

        photoAdapter.images = list;
        listPictures.setAdapter(photoAdapter);
    }


    @Override
    public void onImageItemClicked(View view, ImageItem imageItem, int position) {
        if (imageItem.isAddPictureButton()) {
            // The item count includes the trailing add item, so 6 means five photos. With two
            // photos the count is 3, and the dialog is offered 6 - 3 = 3 more, which reaches the
            // five-photo limit.
            if (photoAdapter.getItemCount() >= 6) {
                ToastUtil.showToast(this, R.mipmap.icon_info,
                        getString(R.string.toast_image_upload_max_five));
            } else {
                showAddChoosePhotoDialog(6 - photoAdapter.getItemCount());
            }
        } else {
            showUpdateChoosePhotoDialog(position);
        }
    }

    @Override
    protected void addImage(ArrayList<String> resultList) {
        int count = resultList.size();
        for (int i = 0; i < count; i++) {
            ImageItem item = new ImageItem();
            item.setLocalUrl(resultList.get(i));
            item.setAddPictureButton(false);

            // Each new local path is inserted at getItemCount() - 1, just ahead of the trailing
            // add-picture item, so selections keep their order; they carry only a local URL and
            // are uploaded on submit.
            photoAdapter.images.add(photoAdapter.getItemCount() - 1, item);
        }

        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateImage(String imageUrl, int index) {
        // A negative index is ignored.
        if (index >= 0) {
            ImageItem imageItem = photoAdapter.images.get(index);
            // Setting localUrl and clearing photoUrl makes needUploadImageUrl upload the
            // replacement and keeps the old URL out of getAllImageUrlStrings.
            imageItem.setLocalUrl(imageUrl);
            imageItem.setPhotoUrl("");
            imageItem.setAddPictureButton(false);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void deleteImage(int index) {
        // The removed item's URL no longer appears in the next getAllImageUrlStrings result; index
        // must fall within the list.
        photoAdapter.images.remove(index);
        photoAdapter.notifyDataSetChanged();
    }

    protected void uploadImage(String imagePath, final int position) {
        // If compression yields an empty path, the original file is uploaded instead.
        String newImagePath = ImageUtils.compressImage(imagePath, 50);
        if (StringUtil.isEmpty(newImagePath)) {
            newImagePath = imagePath;
        }

        ApiProvider.getUploadApi().uploadImage(3, newImagePath,
                "image/jpeg", new ApiCallback<String>() {
                    @Override
                    public void handleSuccess(String content,Header[] headers, int statusCode) {
                        JSONObject json;
                        try {
                            json = new JSONObject(content);
                            if (json.has("Result")) {
                                json = json.getJSONObject("Result");
                                // The returned URL replaces the local path, so needUploadImageUrl
                                // skips this item next time; position is the list index captured
                                // when the upload began.
                                photoAdapter.images.get(position).setPhotoUrl(json.getString("url"));
                                photoAdapter.images.get(position).setLocalUrl("");
                                // Calling needUploadImageUrl again starts the next pending upload,
                                // and only when none remain are the URLs joined and the demand
                                // saved or updated. For example, with two local photos, submit
                                // uploads index 0, that success uploads index 1, and that success
                                // sends the demand.
                                if (!needUploadImageUrl()) {
                                    String images = getAllImageUrlStrings();
                                    if (isEditor) {
                                        updateDemand(images);
                                    } else {
                                        saveDemand(images);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleFailure(String content, Header[] headers, int statusCode) {
                        // The demand is not sent; the user may submit again.
                        hideLoading();
                        btnAddDemand.setEnabled(true);
                        if (statusCode == 8000) {
                            showTimeoutInfo();
                        } else {
                            StatusModel statusModel =
                                    GsonUtil.fromJson2(content, StatusModel.class);
                            String code = "";
                            try {
                                code = StringUtil.extractSegment(statusModel.getStatus()
                                        .getStatusCode());
                            } catch (Exception e) {
                            }
                            // Code "01" gets the image-stream error text; any other code gets a
                            // generic failure message.
                            if (code.equals("01")) {
                                String errorInfo = getString(R.string.image_stream_error);
                                ToastUtil.showToast(AddDemandSecondActivity.this,
                                        R.mipmap.icon_info, errorInfo);
                            } else {
                                ToastUtil.showToast(AddDemandSecondActivity.this,
                                        R.mipmap.icon_info, getString(R.string.unknow_fail));
                            }
                        }
                    }
                });
    }

    /**
     * 上传第一张尚未上传的本地图片，有则返回 true
     */
    private boolean needUploadImageUrl() {
        int imageCount = photoAdapter.images.size();
        for (int i = 0; i < imageCount; i++) {
            ImageItem imageModel = photoAdapter.images.get(i);
            // Items are checked in list order, so uploads go from front to back.
            if (!StringUtil.isEmpty(imageModel.getLocalUrl())) {
                uploadImage(photoAdapter.images.get(i).getLocalUrl(), i);
                return true;
            }
        }

        return false;
    }

    private String getAllImageUrlStrings() {
        // Joins every non-empty photoUrl with commas and drops the trailing comma: URLs a and b
        // give "a,b", and no URLs give an empty string.
        int imageCount = photoAdapter.images.size();
        sb = new StringBuilder();
        for (int i = 0; i < imageCount; i++) {
            ImageItem imageItem = photoAdapter.images.get(i);
            if (!StringUtil.isEmpty(imageItem.getPhotoUrl())) {
                sb.append(imageItem.getPhotoUrl() + ",");
            }
        }
        String images = sb.toString();
        // The empty check avoids calling substring(0, -1) on an empty result.
        if (images.isEmpty()) {
            return images;
        }
        images = images.substring(0, images.length() - 1);
        return images;
    }
}
