/*
 * Shows the logged-in user's profile and lets them change their nickname and avatar. The nickname
 * and avatar come from the launching intent. Lawyer details are fetched from the server only when
 * the login authentication value is positive. A new nickname comes back from
 * UpdateUserNickActivity through onActivityResult. A new avatar arrives from the base class photo
 * picker through addImage, is compressed and uploaded, and its server URL is then saved with
 * updateUserInfo. mUserNickName and mFaceUrl are shared by both flows, because updateUserInfo
 * always sends the two together.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.base.BasePhotoActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.APIModel.LawyerDetailAPIModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.AppImageLoader;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.ImageUtils;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.LoadingView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserInfoDetailActivity extends BasePhotoActivity implements View.OnClickListener{
    private ImageButton btnBack = null;
    private ImageView ivHeaderFace = null;
    private TextView tvCardNumber = null;
    private TextView tvFirm = null;
    private TextView tvMyNickName = null;
    private TextView tvWorkYear = null;
    private TextView tvRegion = null;
    private TextView tvSkill = null;
    /**
     * Static, so every instance of this activity shares it. It holds the last parsed lawyer detail
     * response, which initViewData reads.
     */
    private static LawyerDetailAPIModel mLawyerDetailModel = null;
    private LoadingView loading_bar = null;
    private View layoutUserNick = null;
    private View layoutHeaderFace = null;
    private String mUserNickName = "";
    private View layoutAuthInfo = null;
    private Button btnAuth = null;
    private String mFaceUrl = "";
    /**
     * Passes the current nickname and face URL to the editor. Request code 400 is the one
     * onActivityResult checks for.
     */
    private void gotoUpdateNickActivity(){
        Intent intent = new Intent();
        intent.setClass(MyUserInfoDetailActivity.this,UpdateUserNickActivity.class);
        intent.putExtra("userNickName",mUserNickName);
        intent.putExtra("faceUrl",mFaceUrl);
        startActivityForResult(intent,400);
    }
    /**
     * Reads the keys "userNickName" and "userFace". The face is read under a different key from
     * the "faceUrl" that gotoUpdateNickActivity sends.
     */
    private void initData() {
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            mUserNickName = bd.getString("userNickName");
            mFaceUrl = bd.getString("userFace");
            tvMyNickName.setText(mUserNickName);
            if (StringUtil.isEmpty(mFaceUrl)){
                ivHeaderFace.setImageResource(R.mipmap.default_face);
            }else {
                AppImageLoader.sharedInstance().displayImage(mFaceUrl,ivHeaderFace,AppImageLoader.sharedInstance().getCircleOptions());
            }
        }
        // A value of zero or below hides the auth info section and the loading bar and skips the
        // request. Only a value below zero also hides btnAuth, so zero leaves the button visible.
        // A positive value keeps the loading bar up until loadLawyerDetail finishes.
        if (UserPrefs.getInstance().getLoginAuthentication() <= 0){
            layoutAuthInfo.setVisibility(View.GONE);
            if (UserPrefs.getInstance().getLoginAuthentication() < 0){
                btnAuth.setVisibility(View.GONE);
            }
            loading_bar.setVisibility(View.GONE);
        }else {
            loadLawyerDetail();
        }
    }

    private void initView() {
        btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        ivHeaderFace = (ImageView) this.findViewById(R.id.ivHeaderFace);
        tvCardNumber = (TextView) this.findViewById(R.id.tvCardNumber);
        tvFirm = (TextView) this.findViewById(R.id.tvFirm);
        tvMyNickName = (TextView) this.findViewById(R.id.tvMyNickName);
        tvWorkYear = (TextView) this.findViewById(R.id.tvWorkYear);
        tvRegion = (TextView) this.findViewById(R.id.tvRegion);
        tvSkill = (TextView) this.findViewById(R.id.tvSkill);
        loading_bar = (LoadingView) this.findViewById(R.id.loading_bar);
        // Shown from the start; initData or the detail response hides it.
        loading_bar.setVisibility(View.VISIBLE);
        layoutUserNick = this.findViewById(R.id.layoutUserNick);
        layoutHeaderFace = this.findViewById(R.id.layoutHeaderFace);
        layoutAuthInfo = findViewById(R.id.layoutAuthInfo);
        btnAuth = (Button)findViewById(R.id.btnAuth);
    }

    /**
     * Requires mLawyerDetailModel to be set. The region is joined with hyphens, so province A,
     * city B and district C give "A-B-C".
     */
    private void initViewData() {
        tvCardNumber.setText(mLawyerDetailModel.getResult().getLawyer().getAttorneyCardID());
        tvWorkYear.setText(mLawyerDetailModel.getResult().getLawyer().getWorkYear() + "");
        tvFirm.setText(mLawyerDetailModel.getResult().getLawyer().getLawFirm());
        tvRegion.setText(mLawyerDetailModel.getResult().getLawyer().getProvince() + "-" +
                mLawyerDetailModel.getResult().getLawyer().getCity() + "-" + mLawyerDetailModel.getResult().getLawyer().getDistrict());
        // Joins the skills with commas, so ["x","y"] builds "x,y," and is then trimmed to "x,y".
        // An empty list gives "", and the length check keeps substring from being called with an
        // end of -1, which would throw.
        int len = mLawyerDetailModel.getResult().getLawyer().getIndustryArr().size();
        String result = "";
        for (int i = 0 ; i < len ; i ++){
            result += mLawyerDetailModel.getResult().getLawyer().getIndustryArr().get(i) + ",";
        }
        // strip the trailing comma
        if (result.length() > 0) {
            result = result.substring(0,result.length() - 1);
        }
        tvSkill.setText(result);
    }

    private void loadLawyerDetail() {
        // Requests the details for the logged-in user id. A successful response replaces the
        // shared static model.
        ApiProvider.getCommonApi().getLawyerDetail(UserPrefs.getInstance().getLoginUserId(), new ResponseHandler<String>() {
            @Override
            public void onSuccess(String result, Header[] headers, int code) {
                mLawyerDetailModel = GsonUtil.fromJson2(result, LawyerDetailAPIModel.class);
                // Wrapping initViewData in runOnUiThread makes the view writes happen on the UI
                // thread, whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initViewData();
                    }
                });
                loading_bar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String result, Header[] headers, int errorCode) {
                LogUtil.i("////////////" + result);
                // Error code 8000 only shows timeout info and leaves the screen open. Every other
                // failure finishes the activity, either after sending the user to login or after a
                // toast.
                if (errorCode == 8000) {
                    MyUserInfoDetailActivity.this.showTimeoutInfo();
                } else {
                    StatusModel model = GsonUtil.fromJson2(result, StatusModel.class);
                    // A missing body or status becomes "", which never matches "08", so that case
                    // falls through to the toast.
                    String status = model == null || model.getStatus() == null ? "" : StringUtil.extractSegment(model.getStatus().getStatusCode());
                    if (status.equals("08")) {//未登录
                        gotoLogin();
                    } else {
                        String message = MyUserInfoDetailActivity.this.getString(R.string.get_lawyer_list_fail);
                        ToastUtil.showToast(MyUserInfoDetailActivity.this, R.mipmap.icon_info, message);
                    }
                    MyUserInfoDetailActivity.this.finish();
                }
            }
        });
    }

    private void setEvents() {
        btnBack.setOnClickListener(this);
        layoutUserNick.setOnClickListener(this);
        layoutHeaderFace.setOnClickListener(this);
        btnAuth.setOnClickListener(this);
    }

    /**
     * initView must run before setEvents and initData, since both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_layout);
        initView();
        setEvents();
        initData();
    }

    @Override
    protected void addImage(ArrayList<String> selectedList) {
        if (selectedList == null || StringUtil.isEmpty(selectedList.get(0))){
            return;
        }
        mFaceUrl = selectedList.get(0);
        AppImageLoader.sharedInstance().displayImage("file:///" + mFaceUrl,ivHeaderFace,AppImageLoader.sharedInstance().getCircleOptions());
        uploadImage(mFaceUrl);
    }

    /**
     * Shows loading, compresses the image and falls back to the original path when compression
     * returns an empty path. The loading indicator is hidden by onFailure here or by either
     * outcome of updateUserInfo.
     */
    protected void uploadImage(String path) {
        showLoading();
        //压缩图片
        String compressImagePath = ImageUtils.compressImage(path,50);
        if (!StringUtil.isEmpty(compressImagePath)){
            path = compressImagePath;
        }
        ApiProvider.getUploadApi().uploadImage(2, path, "image/jpeg", new ResponseHandler<String>() {
            @Override
            public void onSuccess(String result, Header[] headers, int code) {
                // The response must contain a "Result" object with a "url" field. That URL becomes
                // mFaceUrl before updateUserInfo sends it along with the current nickname.
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    if (!object.has("Result")){
                        return;
                    }
                    JSONObject jsonObject = object.getJSONObject("Result");
                    mFaceUrl = jsonObject.getString("url");
                    updateUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result, Header[] headers, int errorCode) {
                // After hiding loading, error code 8000 shows timeout info. Status "01" toasts the
                // image stream error, and any other status fails silently.
                hideLoading();
                if (errorCode == 8000) {
                    MyUserInfoDetailActivity.this.showTimeoutInfo();
                } else {
                    StatusModel model = GsonUtil.fromJson2(result, StatusModel.class);
                    String status = model == null || model.getStatus() == null ? "" : StringUtil.extractSegment(model.getStatus().getStatusCode());
                    if (status.equals("01")) {
                        String message = MyUserInfoDetailActivity.this.getString(R.string.image_stream_error);
                        ToastUtil.showToast(MyUserInfoDetailActivity.this, R.mipmap.icon_info, message);
                    }
                }
            }
        });
    }

    /**
     * 更新后台用户资料
     */
    protected void updateUserInfo() {
        // Sends mUserNickName and mFaceUrl together. On success it broadcasts the action
        // "REFRESH_ME_FRAGMENG" so that receivers registered for it can reload. Loading is hidden
        // on both outcomes.
        ApiProvider.getUserApi().updateUserInfo(mUserNickName, mFaceUrl, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String result, Header[] headers, int code) {
                Intent intent = new Intent("REFRESH_ME_FRAGMENG");
                sendBroadcast(intent);
                hideLoading();
            }

            @Override
            public void onFailure(String result, Header[] headers, int errorCode) {
                hideLoading();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates the label and mUserNickName, which a later avatar change sends along.
        if (resultCode == RESULT_OK && requestCode == 400){
            // The editor returns the new name under the key "nickName".
            Bundle bd = data.getExtras();
            if (bd != null){
                mUserNickName = bd.getString("nickName");
                tvMyNickName.setText(mUserNickName);
            }
        }
    }

    /**
     * Dispatches by view id. The header face row opens the base class photo dialog with 1, and its
     * selection comes back through addImage.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                this.goBackup();
                break;
            case R.id.layoutUserNick:
                gotoUpdateNickActivity();
                break;
            case R.id.layoutHeaderFace:
                showAddChoosePhotoDialog(1);
                break;
            case R.id.btnAuth:
                gotoAuthentication();
                break;
            default:
                break;
        }
    }
}
