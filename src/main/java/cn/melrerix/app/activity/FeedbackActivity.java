/*
 * Collects a feedback message and an optional email address, checks them on the device, and
 * submits them through the user API. saveFeedback reads both fields on each press of the feedback
 * button: a non-blank email must pass StringUtil.isEmail, and the message must not be empty. Only
 * after both checks pass, and checkNetAndLogin agrees, is the request sent. Success shows a
 * thank-you toast and closes the screen; failure either reports a timeout or turns the server's
 * status code into a toast or a jump to login.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack = null;
    private EditText etFeedbackContent = null;
    private EditText etYourEmail = null;
    private Button btnFeedback = null;
    private String mFeedbackContent = null;
    private String mEmail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_layout);
        initView();
        setEvents();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnFeedback = (Button) findViewById(R.id.btnFeedback);
        etFeedbackContent = (EditText) findViewById(R.id.etFeedbackContent);
        etYourEmail = (EditText) findViewById(R.id.etYourEmail);
    }

    /**
     * 注册事件
     */
    private void setEvents() {
        btnFeedback.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * 处理控件点击事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFeedback:
                saveFeedback();
                break;
            case R.id.btnBack:
                goBackup();
                break;
        }
    }

    /**
     * 保存用户反馈
     */
    private void saveFeedback() {
        // Both fields are reread on every attempt, so edits made after a failed check are picked
        // up.
        mEmail = etYourEmail.getText().toString();
        mFeedbackContent = etFeedbackContent.getText().toString();
        // A blank email is allowed; an entry such as "abc" is rejected before the message is even
        // checked.
        if (!StringUtil.isEmpty(mEmail) && !StringUtil.isEmail(mEmail)) {
            ToastUtil.showToast(FeedbackActivity.this, R.mipmap.icon_info, "请输入正确的邮箱地址~");
            return;
        }
        if (StringUtil.isEmpty(mFeedbackContent)) {
            ToastUtil.showToast(FeedbackActivity.this, R.mipmap.icon_info, "请输入想对我们说的话~");
            return;
        }
        // No loading indicator is shown while the request runs, and the button stays usable.
        if (checkNetAndLogin()) {
            ApiProvider.getUserApi().submitFeedback(mEmail, mFeedbackContent, new ResponseHandler<String>() {
                @Override
                public void onSuccess(String response, Header[] headers, int statusCode) {
                    ToastUtil.showToast(FeedbackActivity.this, R.mipmap.icon_success, "您的反馈已经提交，我们会尽快跟进。");
                    finish();
                }

                @Override
                public void onFailure(String response, Header[] headers, int statusCode) {
                    // 8000 表示连接超时
                    if (statusCode == 8000) {
                        showTimeoutInfo();
                    } else {
                        StatusModel info = GsonUtil.fromJson2(response, StatusModel.class);
                        // A parse that yields null, or a model without a status, produces the
                        // empty code "", which matches neither branch below.
                        String code = info == null || info.getStatus() == null ? ""
                                : StringUtil.extractSegment(info.getStatus().getStatusCode());
                        // "01" shows a database-error toast, "08" opens the login screen, and
                        // anything else, or a body without a status, shows the generic failure
                        // message.
                        if (code.equals("01")) {
                            ToastUtil.showToast(FeedbackActivity.this, R.mipmap.icon_info, "数据库错误");
                        } else if (code.equals("08")) {
                            gotoLogin();
                        } else {
                            ToastUtil.showToast(FeedbackActivity.this, R.mipmap.icon_info, getString(R.string.unknow_fail));
                        }
                    }
                }
            });
        }
    }
}
