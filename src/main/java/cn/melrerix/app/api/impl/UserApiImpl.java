/*
 * Sends the account calls of UserApi: sign-up, login, password reset, profile, feedback,
 * withdrawal and account records. Each method builds a GetRequest or PostRequest from
 * ApiConstants.BASE_URL and its path constant, adds the caller's values under fixed keys, and
 * passes the request with the handler to the inherited sendRequest. The three calls that carry a
 * password (resetPassword, register and logon) use PostRequest, and the rest use GET. logon alone
 * passes an empty string where the others pass UserPrefs.token.
 */
package cn.melrerix.app.api.impl;

import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.api.UserApi;
import cn.melrerix.app.constant.ApiConstants;
import cn.melrerix.app.net.ApiClient;
import cn.melrerix.app.net.GetRequest;
import cn.melrerix.app.net.PostRequest;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.LogUtil;

public class UserApiImpl extends ApiClient implements UserApi {

    /**
     * Null until the first getInstance call; the one instance is kept here afterwards.
     */
    private static UserApiImpl instance = null;
    /**
     * Zero-length array used only as the lock monitor in getInstance.
     */
    private static byte[] lock = new byte[0];

    /**
     * The check inside the synchronized block stops a second thread that also saw null from
     * creating another instance.
     */
    public static UserApiImpl getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserApiImpl();
                }
                return instance;
            }
        } else {
            return instance;
        }
    }

    /**
     * amount is a double sent as given. No rounding or sign check is done here, so validating the
     * value is up to the caller.
     */
    @Override
    public void requestCash(double amount, String alipayAccount, String name, ResponseHandler<String> handler) {
        GetRequest request = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.ADD_WITHDRAW_DEPOSIT_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("amount", amount);
        request.addParam("alipayAccount", alipayAccount);
        request.addParam("name", name);
        sendRequest(request, handler);
    }

    /**
     * One-account overload: an int argument selects this method, GET_USER_INFO_PATH and the key
     * accountId. getUserInfo(String) goes to GET_USER_INFOS_PATH with userIds. For example,
     * getUserInfo(5, h) lands here and getUserInfo("5", h) on the other path.
     */
    @Override
    public void getUserInfo(final int accountId, ResponseHandler<String> handler) {
        // the session token is masked so it never reaches the log
        LogUtil.i("//////////////////////》》》***>");
        final GetRequest request = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.GET_USER_INFO_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("accountId", accountId);
        sendRequest(request, handler);
    }

    /**
     * verificationType is an int chosen by the caller and sent unchanged. register and
     * resetPassword later return the received code under the key verificationCode.
     */
    @Override
    public void sendVerificationCode(final int verificationType,
                                     final String phone,
                                     final ResponseHandler<String> handler) {
        final GetRequest request = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.SEND_SMS_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("verificationType", verificationType);
        request.addParam("phone", phone);
        sendRequest(request, handler);
    }

    @Override
    public void getUserInfo(final String userIds,
                              final ResponseHandler<String> handler) {
        final GetRequest request = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.GET_USER_INFOS_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("userIds", userIds);
        sendRequest(request, handler);
    }

    @Override
    public void submitFeedback(final String email,
                          final String content,
                          final ResponseHandler<String> handler) {
        final GetRequest request = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.ADD_FEEDBACK_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("email", email);
        request.addParam("content", content);
        sendRequest(request, handler);
    }

    @Override
    public void resetPassword(final String phone,
                         final String verificationCode,
                         final String password,
                         final ResponseHandler<String> handler) {
        // Posts to the forgot-password path: the password reset step, not sign-up.
        final PostRequest request = new PostRequest(
                ApiConstants.BASE_URL,
                ApiConstants.FORGOT_PASSWORD_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("phone", phone);
        request.addParam("verificationCode", verificationCode);
        request.addParam("password", password);
        sendRequest(request, handler);
    }

    @Override
    public void register(final String phone,
                                   final String verificationCode,
                                   final String password,
                                   final String deviceToken,
                                   final ResponseHandler<String> handler) {
        // Sends the same phone, verificationCode and password keys as resetPassword, plus
        // deviceToken, to REGISTER_PATH.
        final PostRequest request = new PostRequest(
                ApiConstants.BASE_URL,
                ApiConstants.REGISTER_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("phone", phone);
        request.addParam("verificationCode", verificationCode);
        request.addParam("password", password);
        request.addParam("deviceToken", deviceToken);
        sendRequest(request, handler);
    }

    @Override
    public void logon(final String phone,
                                final String password,
                                final String deviceToken,
                                final String longitude,
                                final String latitude,
                                final ResponseHandler<String> handler) {
        // The empty fourth argument stands where every other request in this class passes
        // UserPrefs.token, so the stored token is not handed to this request.
        final PostRequest request = new PostRequest(
                ApiConstants.BASE_URL,
                ApiConstants.LOGON_PATH,
                "1.0.0.a_re",
                ""
        );
        request.addParam("phone", phone);
        request.addParam("password", password);
        request.addParam("deviceToken", deviceToken);
        // longitude and latitude are Strings sent unchanged; loginByOauth and oauthBindMobile send
        // them under the same keys.
        request.addParam("longitude", longitude);
        request.addParam("latitude", latitude);
        sendRequest(request, handler);
    }

    @Override
    public void loginByOauth(final String deviceToken,
                             final String longitude,
                             final String latitude,
                             final String authType,
                             final String oauthId,
                             final String email,
                             final String nickName,
                             final ResponseHandler<String> handler) {
        // Unlike logon, this is a GET and carries the stored UserPrefs.token.
        final GetRequest request = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.UNION_LOGON_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("deviceToken", deviceToken);
        request.addParam("longitude", longitude);
        request.addParam("latitude", latitude);
        // Keys go out exactly as written: "authtype" in lower case, and "nikeName" below.
        // oauthBindMobile uses the same spellings, and updateUserInfo uses "nikeName" too.
        request.addParam("authtype", authType);
        request.addParam("oauthId", oauthId);
        request.addParam("nikeName", nickName);
        request.addParam("email", email);
        sendRequest(request, handler);
    }

    /**
     * The parameter order differs from loginByOauth: here nickName comes before email. A
     * positional caller switching between the two must swap those arguments.
     */
    @Override
    public void oauthBindMobile(final String deviceToken,
                          final String longitude,
                          final String latitude,
                          final String authType,
                          final String oauthId,
                          final String nickName,
                          final String email,
                          final String phone,
                          final String code,
                          final ResponseHandler<String> handler) {
        final GetRequest request = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.BIND_OAUTH_USER_LOGON_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("deviceToken", deviceToken);
        request.addParam("longitude", longitude);
        request.addParam("latitude", latitude);
        request.addParam("authtype", authType);
        request.addParam("oauthId", oauthId);
        request.addParam("nikeName", nickName);
        request.addParam("email", email);
        request.addParam("phone", phone);
        // phone and code are the only keys this call adds to the set loginByOauth sends.
        request.addParam("code", code);
        sendRequest(request, handler);
    }

    @Override
    public void updateUserInfo(final String nickName,
                              final String faceImage,
                              final ResponseHandler<String> handler) {
        final GetRequest request = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.UPDATE_USER_INFO_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        request.addParam("faceImage", faceImage);
        request.addParam("nikeName", nickName);
        sendRequest(request, handler);
    }

    @Override
    public void getAccountRecords(final String recordType,
                           final String pageNum,
                           final String pageSize,
                           final ResponseHandler<String> handler) {
        final GetRequest request = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.ACCOUNT_RECORDS_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        // The key is "recordtype", all lower case, while the page keys stay camel case as pageNum
        // and pageSize.
        request.addParam("recordtype", recordType);
        request.addParam("pageNum", pageNum);
        request.addParam("pageSize", pageSize);
        sendRequest(request, handler);
    }
}
