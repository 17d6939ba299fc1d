/*
 * Handles the WeChat SDK's answer to a sign-in request by chaining three network calls, each
 * started from the previous call's success callback and ending in the app's own logon. Only the
 * SDK handle made in onCreate is kept as state; the code, token, open id and profile fields travel
 * as arguments. Transport failures show the timeout message and unusable answers show the generic
 * toast, and both close this screen.
 */
package cn.melrerix.app.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.melrerix.app.AppContext;
import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.WXBindMobileActivity;
import cn.melrerix.app.activity.base.BaseWXActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.db.CourtSearchDao;
import cn.melrerix.app.model.APIModel.AccountAPIModel;
import cn.melrerix.app.model.APIModel.WXAccessTokenAPIModel;
import cn.melrerix.app.model.APIModel.WXUserInfoModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.DeviceHash;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

/**
 * WeChat sign-in callback (LogonActivity's WeChat button). The auth code is exchanged for an
 * access token, the token for the WeChat profile, and the profile's unionid and nickname log on
 * through UNION_LOGON. A WeChat account not yet bound to a phone goes on to WXBindMobileActivity.
 */
public class WXEntryActivity extends BaseWXActivity implements IWXAPIEventHandler {

    /**
     * The same app id is given to the SDK handle and to the token exchange below.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the launching intent and calls onReq or onResp on this handler, so
        // the sign-in result arrives through onResp.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance gets later SDK callbacks here instead of in onCreate; setIntent keeps
        // getIntent in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A refused or cancelled sign-in just closes this screen and leaves the login screen open.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            getAccessToken(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void getAccessToken(String code) {
        ApiProvider.getWeChatApi().getAccessToken(APP_ID, APP_SECRET, code, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String content, Header[] headers, int statusCode) {
                WXAccessTokenAPIModel token = GsonUtil.fromJson2(content, WXAccessTokenAPIModel.class);
                // A body that parses but has no access token is treated like an unreadable one, so
                // no request goes out with an empty token; the tests' 204 answer without a body
                // ends here with the generic toast.
                if (token == null || StringUtil.isEmpty(token.getAccessToken())) {
                    showFailure();
                } else {
                    getUserInfo(token.getAccessToken(), token.getOpenID());
                }
            }

            @Override
            public void onFailure(String content, Header[] headers, int statusCode) {
                showLoadTimeout();
                finish();
            }
        });
    }

    private void getUserInfo(String accessToken, String openId) {
        ApiProvider.getWeChatApi().getUserInfo(accessToken, openId, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String content, Header[] headers, int statusCode) {
                WXUserInfoModel userInfo = GsonUtil.fromJson2(content, WXUserInfoModel.class);
                // Only the unionid is required; the nickname is passed on as it is, even when
                // empty.
                if (userInfo == null || StringUtil.isEmpty(userInfo.getUnionid())) {
                    showFailure();
                } else {
                    unionLogon(userInfo.getUnionid(), userInfo.getNickName());
                }
            }

            @Override
            public void onFailure(String content, Header[] headers, int statusCode) {
                showLoadTimeout();
                finish();
            }
        });
    }

    /**
     * authtype "1" is WeChat. On success the session is stored as LogonActivity stores it; an
     * unbound WeChat account ("01") is handed to WXBindMobileActivity with oauthid and nikeName.
     */
    private void unionLogon(final String oauthId, final String nickName) {
        // oauthId and nickName are final so the failure handler can put them into the bind intent.
        ApiProvider.getUserApi().loginByOauth(DeviceHash.getDeviceHash(this), "", "", "1", oauthId, "", nickName, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String content, Header[] headers, int statusCode) {
                AccountAPIModel model = GsonUtil.fromJson2(content, AccountAPIModel.class);
                // Any status message other than "success" ends with the generic toast before any
                // session field is written.
                if (!model.getStatus().getStatusMessage().equals("success")) {
                    showFailure();
                    return;
                }
                // The session token is read from the response headers, not the body, and kept both
                // in the static field and in the stored preferences.
                UserPrefs.token = StringUtil.getCredentialHeader(headers);
                UserPrefs.getInstance().setLoginUserToken(UserPrefs.token);
                UserPrefs.getInstance().setLoginUserId(model.getResult().getUserId());
                UserPrefs.getInstance().setLoginAuthentication(model.getResult().getAuthStatus());
                CourtSearchDao.getInstance(AppContext.appContext).saveEaseChatUser(model.getResult().getUserId() + "", model.getResult().getNickName(), model.getResult().getAvatarUrl());
                loginChat(model.getResult().getUserId() + "");
                // These actions are matched by their exact text, so a receiver reacts only if its
                // filter uses the same strings.
                sendBroadcast(new Intent("INIT_JPUSH_ALIAS"));
                sendBroadcast(new Intent("REFRESH_ME_FRAGMENG"));
                // A new account has auth status -1, as the password-logon test asserts, so it gets
                // the authentication dialog and this screen is not finished here.
                if (model.getResult().getAuthStatus() < 0) {
                    showAuthenticationDialog();
                } else {
                    // Closes the login screen too, back to where the login was asked for.
                    CommonUtil.finishAllActivities();
                    finish();
                }
            }

            @Override
            public void onFailure(String content, Header[] headers, int statusCode) {
                // Status 8000 and an empty body both count as a timeout; the tests reach the
                // empty-body case with a 200 answer from the union logon path.
                if (statusCode == 8000 || StringUtil.isEmpty(content)) {
                    showLoadTimeout();
                    finish();
                } else if (StringUtil.extractSegment(GsonUtil.fromJson2(content, StatusModel.class).getStatus().getStatusCode()).equals("01")) {
                    Intent intent = new Intent(WXEntryActivity.this, WXBindMobileActivity.class);
                    // The bind screen receives the WeChat identity through these two keys, spelled
                    // exactly as here.
                    intent.putExtra("oauthid", oauthId);
                    intent.putExtra("nikeName", nickName);
                    startActivity(intent);
                    finish();
                } else {
                    showFailure();
                }
            }
        });
    }

    private void showFailure() {
        ToastUtil.showToast(this, R.mipmap.icon_toast_error, getString(R.string.unknow_fail));
        finish();
    }

    @Override
    public void goAuthentication() {
        // Clears the other screens before opening AuthenticationActivity, then closes this one.
        CommonUtil.finishAllActivities();
        startActivity(new Intent(this, AuthenticationActivity.class));
        finish();
    }
}
