package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * Served by WeChatApiImpl through ApiProvider.getWeChatApi(): WeChat's OAuth calls. Every value is
 * a plain String that the caller passes on.
 */
public interface WeChatApi {
    // 用授权码换取 access_token
    void getAccessToken(final String appId,
                        final String secret,
                        final String code,
                        final ResponseHandler<String> handler
    );

    // 获取微信用户信息
    void getUserInfo(final String accessToken,
                     final String openId,
                     final ResponseHandler<String> handler
    );

    // 检验 access_token 是否有效
    void checkAccessToken(final String accessToken,
                          final String openId,
                          final ResponseHandler<String> handler
    );

    // 刷新 access_token
    void refreshAccessToken(final String appId,
                            final String refreshToken,
                            final ResponseHandler<String> handler
    );
}
