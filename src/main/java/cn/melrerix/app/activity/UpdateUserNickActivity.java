/*
 * Lets the user change their nickname. initData fills the text box from the userNickName extra and
 * keeps faceUrl, so the update request sends the face URL as it was received. Saving rejects an
 * empty or unchanged nickname with a toast; otherwise it sends the request, and on success
 * broadcasts the profile refresh action, returns the new name under nickName with RESULT_OK and
 * finishes. The back button sets RESULT_CANCELED.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BasePhotoActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 修改昵称页面
 */
public class UpdateUserNickActivity extends BasePhotoActivity implements
        View
        .OnClickListener {
    private ImageButton btnBack = null;
    private Button btnSaveNick = null;
    private EditText etUserNick = null;
    /**
     * mUserNickName starts as the name passed in and later holds the name being sent; mFaceUrl
     * goes back to the server unchanged.
     */
    private String mUserNickName, mFaceUrl;

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mFaceUrl = bundle.getString("faceUrl");
            mUserNickName = bundle.getString("userNickName");
            // Runs only when extras exist; without them the box stays empty and both fields stay
            // null.
            etUserNick.setText(mUserNickName);
        }

    }

    private void initView() {
        this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        this.btnSaveNick = (Button) this.findViewById(R.id.btnSaveNick);
        this.etUserNick = (EditText) this.findViewById(R.id.etUserNick);
    }

    private void setEvents() {
        this.btnSaveNick.setOnClickListener(this);
        this.btnBack.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_nick_layout);

        initView();
        setEvents();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBackup();
                setResult(RESULT_CANCELED);
                break;
            case R.id.btnSaveNick:
                updateUserInfo();
                break;
        }
    }

    protected void updateUserInfo() {
        String userNick = etUserNick.getText().toString();
        if (StringUtil.isEmpty(userNick)) {
            ToastUtil.showToast(UpdateUserNickActivity.this, R.mipmap
                    .icon_info, "昵称不能为空");
            return;
        }
        // The comparison is exact, so a name that differs only in case or spacing counts as
        // changed.
        if (userNick.equals(mUserNickName)) {
            ToastUtil.showToast(UpdateUserNickActivity.this, R.mipmap.icon_info,
                    "你的昵称没有变化哦~");
            return;
        }

        // Stored before the request so onSuccess can return it in the result intent.
        mUserNickName = userNick;
        /**修改昵称*/
        showLoading();
        ApiProvider.getUserApi().updateUserInfo(mUserNickName, mFaceUrl, new
                ResponseHandler<String>() {
                    @Override
                    public void onSuccess(String response, Header[] headers, int
                            statusCode) {
                        hideLoading();
                        // Same action that SettingActivity sends on logout; the variable is then
                        // reused for the result intent.
                        Intent intent = new Intent("REFRESH_ME_FRAGMENG");
                        sendBroadcast(intent);
                        intent = new Intent();
                        intent.putExtra("nickName", mUserNickName);
                        setResult(RESULT_OK, intent);
                        ToastUtil.showToast(UpdateUserNickActivity.this, R.mipmap.icon_success, "修改昵称成功~");
                        UpdateUserNickActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String error_msg, Header[] headers, int
                            statusCode) {
                        hideLoading();
                        // On failure the screen stays open, so the user can edit the name and try
                        // again.
                        ToastUtil.showToast(UpdateUserNickActivity.this,R.mipmap.icon_toast_error,"修改昵称失败~");
                    }
                });

    }
}
