/*
 * Hands out the shared API objects. Each static getter returns the singleton from one
 * implementation class's getInstance, so callers depend only on the interfaces. The pairing does
 * not follow the names one to one: getCaseApi returns LawyerQueryApiImpl, getLawyerApi returns
 * DemandApiImpl and getCommonApi returns LawyerAuthApiImpl.
 */
package cn.melrerix.app.api;

import cn.melrerix.app.api.impl.CourtApiImpl;
import cn.melrerix.app.api.impl.DemandApiImpl;
import cn.melrerix.app.api.impl.LawyerAuthApiImpl;
import cn.melrerix.app.api.impl.LawyerQueryApiImpl;
import cn.melrerix.app.api.impl.UploadApiImpl;
import cn.melrerix.app.api.impl.UserApiImpl;
import cn.melrerix.app.api.impl.WeChatApiImpl;

/**
 * api provider
 */
public final class ApiProvider {

    private static ApiProvider instance = null;
    private static byte[] lock = new byte[0];

    /**
     * 获取用户相关api
     */
    public static UserApi getUserApi() {
        return UserApiImpl.getInstance();
    }

    /**
     * 获取文件上传的api
     */
    public static UploadApi getUploadApi() {
        return UploadApiImpl.getInstance();
    }

    /**
     * 获取律师查询api
     */
    public static CaseApi getCaseApi() {
        return LawyerQueryApiImpl.getInstance();
    }

    /**
     * 获取法院相关 api
     */
    public static CourtApi getCourtApi() {
        return CourtApiImpl.getInstance();
    }

    /**
     * 获取律师相关 api
     */
    public static LawyerApi getLawyerApi() {
        return DemandApiImpl.getInstance();
    }

    /**
     * 获取通用 api
     */
    public static CommonApi getCommonApi() {
        return LawyerAuthApiImpl.getInstance();
    }

    /**
     * Like the other getters, this builds nothing itself; the object comes from
     * WeChatApiImpl.getInstance.
     */
    public static WeChatApi getWeChatApi() {
        return WeChatApiImpl.getInstance();
    }

}
