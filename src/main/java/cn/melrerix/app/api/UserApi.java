package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * Every call returns nothing and delivers its result to the handler as a String. UserApiImpl
 * implements this interface. resetPassword posts to the forgot-password path and register to the
 * register path. Both need a code from
 * sendVerificationCode first. getAccountRecords takes its page number and size as Strings, which are sent
 * unchanged.
 */
public interface UserApi {

    /**
     * 账户提现
     *
     * @param amount
     * @param alipayAccount
     * @param name
     * @param handler
     */
    void requestCash(final double amount,
                  final String alipayAccount,
                  final String name,
                  final ResponseHandler<String> handler);

    /**
     * 获取用户详细信息
     *
     * @param accountId
     * @param handler
     */
    void getUserInfo(final int accountId,
                    final ResponseHandler<String> handler);

    /**
     * 发送验证码
     *
     * @param verificationType
     * @param phone
     * @param handler
     */
    void sendVerificationCode(final int verificationType,
                              final String phone,
                              final ResponseHandler<String> handler);

    /**
     * 通过ID获取多个用户信息
     *
     * @param userIds
     * @param handler
     */
    void getUserInfo(final String userIds,
                       final ResponseHandler<String> handler);

    /**
     * 提交意见反馈
     *
     * @param email
     * @param content
     * @param handler
     */
    void submitFeedback(final String email,
                   final String content,
                   final ResponseHandler<String> handler);

    /**
     * 重置密码（先发送验证码）
     *
     * @param phone
     * @param verificationCode
     * @param password
     * @param handler
     */
    void resetPassword(final String phone,
                  final String verificationCode,
                  final String password,
                  final ResponseHandler<String> handler);

    /**
     * 提交注册信息（先发送验证码）
     *
     * @param phone
     * @param verificationCode
     * @param password
     * @param deviceToken
     * @param handler
     */
    void register(final String phone,
                            final String verificationCode,
                            final String password,
                            final String deviceToken,
                            final ResponseHandler<String> handler);

    /**
     * 账户登录
     *
     * @param phone
     * @param password
     * @param deviceToken
     * @param longitude
     * @param latitude
     * @param handler
     */
    void logon(final String phone,
                         final String password,
                         final String deviceToken,
                         final String longitude,
                         final String latitude,
                         final ResponseHandler<String> handler);

    /**
     * 用户自动登录
     *
     * @param deviceToken
     * @param longitude
     * @param latitude
     * @param authType
     * @param oauthId
     * @param email
     * @param nickName
     * @param handler
     */
    void loginByOauth(final String deviceToken,
                      final String longitude,
                      final String latitude,
                      final String authType,
                      final String oauthId,
                      final String email,
                      final String nickName,
                      final ResponseHandler<String> handler);

    /**
     * oauth自动登录并绑定用户
     *
     * @param deviceToken
     * @param longitude
     * @param latitude
     * @param authType
     * @param oauthId
     * @param nickName
     * @param email
     * @param phone
     * @param code
     * @param handler
     */
    void oauthBindMobile(final String deviceToken,
                   final String longitude,
                   final String latitude,
                   final String authType,
                   final String oauthId,
                   final String nickName,
                   final String email,
                   final String phone,
                   final String code,
                   final ResponseHandler<String> handler);

    /**
     * 修改昵称和头像
     *
     * @param nickName
     * @param faceImage
     * @param handler
     */
    void updateUserInfo(final String nickName,
                       final String faceImage,
                       final ResponseHandler<String> handler);

    /**
     * 账户收支记录
     *
     * @param recordType
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    void getAccountRecords(final String recordType,
                    final String pageNum,
                    final String pageSize,
                    final ResponseHandler<String> handler);
}
