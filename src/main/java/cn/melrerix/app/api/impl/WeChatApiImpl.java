package cn.melrerix.app.api.impl;

import cn.melrerix.app.api.WeChatApi;
import cn.melrerix.app.constant.ApiConstants;
import cn.melrerix.app.net.GetRequest;
import cn.melrerix.app.net.PlainApiClient;
import cn.melrerix.app.net.ResponseHandler;

/**
 * Calls the WeChat open platform host (ApiConstants.WECHAT_API_HOST) directly rather than the
 * app's server paths. That is why it extends PlainApiClient and passes empty version and token
 * strings.
 */
public class WeChatApiImpl extends PlainApiClient implements WeChatApi {

    private static byte[] lock = new byte[0];
    private static WeChatApiImpl instance = null;

    /**
     * Lazy shared instance. The repeated null check under the lock lets only one thread create it.
     */
    public static WeChatApiImpl getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WeChatApiImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public void getUserInfo(String accessToken, String openId, ResponseHandler<String> responseHandler) {
        // Fetches the WeChat user profile. It needs the access token and openid returned by the
        // code exchange in getAccessToken.
        GetRequest re = new GetRequest(ApiConstants.WECHAT_API_HOST, "/sns/userinfo", "", "");
        re.addParam("access_token", accessToken);
        re.addParam("openid", openId);
        sendPlainRequest(re, responseHandler);
    }

    @Override
    public void getAccessToken(String appId, String secret, String code, ResponseHandler<String> responseHandler) {
        // Exchanges an OAuth authorization code for an access token. For this exchange, grant_type
        // must be the literal authorization_code.
        GetRequest re = new GetRequest(ApiConstants.WECHAT_API_HOST, "/sns/oauth2/access_token", "", "");
        re.addParam("appid", appId);
        re.addParam("secret", secret);
        re.addParam("code", code);
        re.addParam("grant_type", "authorization_code");
        sendPlainRequest(re, responseHandler);
    }

    @Override
    public void checkAccessToken(String accessToken, String openId, ResponseHandler<String> responseHandler) {
        // /sns/auth checks whether the access token is still valid for this openid.
        GetRequest re = new GetRequest(ApiConstants.WECHAT_API_HOST, "/sns/auth", "", "");
        re.addParam("access_token", accessToken);
        re.addParam("openid", openId);
        sendPlainRequest(re, responseHandler);
    }

    @Override
    public void refreshAccessToken(String appId, String refreshToken, ResponseHandler<String> responseHandler) {
        // Refreshes the access token with the refresh token the code exchange returned.
        GetRequest re = new GetRequest(ApiConstants.WECHAT_API_HOST, "/sns/oauth2/refresh_token", "", "");
        re.addParam("appid", appId);
        re.addParam("grant_type", "refresh_token");
        re.addParam("refresh_token", refreshToken);
        sendPlainRequest(re, responseHandler);
    }
}
