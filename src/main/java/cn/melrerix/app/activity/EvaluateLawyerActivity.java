/*
 * Lets the user rate a finished demand on quality, speed and manner with three star bars plus a
 * text comment, and submits the rating to the server. The three ratings are held as digit strings,
 * start at "5" to match the bars that initData sets to five stars, and are replaced by each bar's
 * change listener. evaluateLawyer sends them with the demand id and the comment through the lawyer
 * API. On success it returns RESULT_OK and closes; on failure it either shows the timeout message
 * or turns the server's status code into a toast. The back button returns RESULT_CANCELED.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ResponseHandler;

import com.hedgehog.ratingbar.RatingBar;

import cz.msebera.android.httpclient.Header;

/**
 * 任务评价
 */
public class EvaluateLawyerActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack = null;
    private Button btnSubmit = null;

    private EditText etContent = null;
    private RatingBar ratingQualityBar = null;
    private RatingBar ratingSpeedBar = null;
    private RatingBar ratingMannerBar = null;


    private TextView tvQualityCount = null;
    private TextView tvSpeedCount = null;
    private TextView tvMannerCount = null;

    /**
     * Read with getInt, so a missing "demandId" leaves 0, and evaluateLawyer then refuses to send
     * anything.
     */
    private int mDemandId = 0;

    /**
     * Kept as strings because evaluateDemand takes them that way; the "5" defaults agree with the
     * 5.0f given to each bar in initData, so submitting without touching a bar sends five stars.
     */
    private String mQuality = "5";
    private String mSpeed = "5";
    private String mManner = "5";

    private String mContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_evaluate_lawyer_layout);
        initView();
        setEvents();
        initData();
    }

    /**
     * 得到页面跳转参数
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mDemandId = bundle.getInt("demandId");
        }


        // The bars are set after the extras are read, whether or not any extras were present.
        ratingMannerBar.setStar(5.0f);
        ratingSpeedBar.setStar(5.0f);
        ratingQualityBar.setStar(5.0f);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        etContent = (EditText) findViewById(R.id.etContent);
        ratingQualityBar = (RatingBar) findViewById(R.id.ratingQualityBar);
        ratingSpeedBar = (RatingBar) findViewById(R.id.ratingSpeedBar);
        ratingMannerBar = (RatingBar) findViewById(R.id.ratingMannerBar);

        tvQualityCount = (TextView) findViewById(R.id.tvQualityCount);
        tvSpeedCount = (TextView) findViewById(R.id.tvSpeedCount);
        tvMannerCount = (TextView) findViewById(R.id.tvMannerCount);
    }

    /**
     * 注册事件
     */
    private void setEvents() {
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        ratingQualityBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // The cast truncates, so a rating of 3.5 is stored as "3" and labelled "3星"; speed
                // and manner below work the same way.
                mQuality = String.valueOf(((int) RatingCount));
                tvQualityCount.setText(mQuality + "星");
            }
        });

        ratingSpeedBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                mSpeed = String.valueOf(((int) RatingCount));
                tvSpeedCount.setText(mSpeed + "星");
            }
        });

        ratingMannerBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                mManner = String.valueOf(((int) RatingCount));
                tvMannerCount.setText(mManner + "星");
            }
        });
    }

    /**
     * 处理控件点击事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // RESULT_CANCELED tells the calling screen that no evaluation was submitted.
                setResult(RESULT_CANCELED);
                goBackup();
                break;
            case R.id.btnSubmit:
                evaluateLawyer();
                break;
        }
    }

    /**
     * 发送评价法律服务请求
     */
    private void evaluateLawyer() {
        // Both conditions must hold: with no network or login, or with a demand id of 0 or less,
        // nothing is sent and no loading indicator appears.
        if (checkNetAndLogin() && (mDemandId > 0)) {
            showLoading();
            // The comment is read at submit time and sent as typed, empty text included.
            mContent = etContent.getText().toString();
            ApiProvider.getLawyerApi().evaluateDemand(mDemandId, mQuality, mSpeed, mManner, mContent, new ResponseHandler<String>() {
                @Override
                public void onSuccess(String response, Header[] headers, int statusCode) {
                    // Both callbacks hide the loading indicator that showLoading put up, so it
                    // never outlives the request.
                    hideLoading();
                    // The result is set before finish so the caller receives RESULT_OK when this
                    // screen closes.
                    setResult(RESULT_OK);
                    ToastUtil.showToast(EvaluateLawyerActivity.this, R.mipmap.icon_success, "评价成功！");
                    finish();
                }

                @Override
                public void onFailure(String response, Header[] headers, int statusCode) {
                    hideLoading();
                    // 8000 表示连接超时
                    if ((statusCode == 8000) || StringUtil.isEmpty(response)) {
                        showTimeoutInfo();
                    } else {
                        StatusModel info = GsonUtil.fromJson2(response, StatusModel.class);
                        // extractSegment reduces the server's status code to the two-character
                        // segment compared below; for example "08" means the user must log in and
                        // "03" means the demand was already evaluated.
                        String code = StringUtil.extractSegment(info.getStatus().getStatusCode());
                        if (code.equals("08")) {
                            ToastUtil.showToast(EvaluateLawyerActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_need_login));
                        } else if (code.equals("01")) {
                            ToastUtil.showToast(EvaluateLawyerActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_not_found_demand_id));
                        } else if (code.equals("02")) {
                            ToastUtil.showToast(EvaluateLawyerActivity.this,
                                    R.mipmap.icon_toast_error,
                                    "任务状态错误");
                        } else if (code.equals("03")) {
                            ToastUtil.showToast(EvaluateLawyerActivity.this,
                                    R.mipmap.icon_toast_error,
                                    "任务已经评价");
                        } else if (code.equals("04")) {
                            ToastUtil.showToast(EvaluateLawyerActivity.this,
                                    R.mipmap.icon_toast_error,
                                    "任务不是你创建");
                        } else if (code.equals("05")) {
                            ToastUtil.showToast(EvaluateLawyerActivity.this,
                                    R.mipmap.icon_toast_error,
                                    "数据库错误");
                        } else {
                            ToastUtil.showToast(EvaluateLawyerActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.unknow_fail));
                        }
                    }
                }
            });
        }
    }
}
