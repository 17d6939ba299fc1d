/*
 * Wraps the lawyer lookup, industry list and lawyer registration requests in a lazily created
 * singleton. Each method builds a GetRequest on ApiConstants.BASE_URL, adds its arguments as named
 * parameters and passes it, with the caller's handler, to the inherited sendRequest. Apart from
 * the singleton the class holds no state, so calls can be made in any order.
 */
package cn.melrerix.app.api.impl;

import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.api.CommonApi;
import cn.melrerix.app.constant.ApiConstants;
import cn.melrerix.app.net.ApiClient;
import cn.melrerix.app.net.GetRequest;
import cn.melrerix.app.net.ResponseHandler;

public class LawyerAuthApiImpl extends ApiClient implements CommonApi {

    private static byte[] lock = new byte[0];
    private static LawyerAuthApiImpl instance = null;

    /**
     * Same double-checked creation as the other API singletons: the inner check inside the lock
     * keeps two racing threads from each making an instance.
     */
    public static LawyerAuthApiImpl getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LawyerAuthApiImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public void getLawyerDetail(int id, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_LAWYER_PATH, "1.0.0.a_re", UserPrefs.token);
        // The id argument is sent under the name userId.
        re.addParam("userId", id);
        sendRequest(re, responseHandler);
    }

    @Override
    public void getLawyerList(int orderScoreFlag, String province, String city, String district, String industrys, int orderYearFlag, int pageNum, int pageSize, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_LAWYER_LIST_PATH, "1.0.0.a_re", UserPrefs.token);
        // The two sort flags are sent under other names, orderScoreFlag as scoresort and
        // orderYearFlag as yearsort, and their values pass through unchanged.
        re.addParam("scoresort", orderScoreFlag);
        re.addParam("province", province);
        re.addParam("city", city);
        re.addParam("district", district);
        re.addParam("industrys", industrys);
        re.addParam("yearsort", orderYearFlag);
        re.addParam("pageNum", pageNum);
        re.addParam("pageSize", pageSize);
        sendRequest(re, responseHandler);
    }

    @Override
    public void getIndustryList(ResponseHandler<String> responseHandler) {
        // Passes an empty string where every other method in this class passes UserPrefs.token.
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_ALL_INDUSTRY_PATH, "1.0.0.a_re", "");
        sendRequest(re, responseHandler);
    }

    @Override
    public void saveAuthentication(String name, String province, String city, String district, String attorneyCardId, String lawFirm, String industrys, String voucherPhotoUrl, ResponseHandler<String> responseHandler) {
        // All eight fields, voucherPhotoUrl included, are sent as plain string parameters with no
        // check here.
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.ADD_LAWYER_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("name", name);
        re.addParam("province", province);
        re.addParam("city", city);
        re.addParam("district", district);
        re.addParam("attorneyCardId", attorneyCardId);
        re.addParam("lawFirm", lawFirm);
        re.addParam("industrys", industrys);
        re.addParam("voucherPhotoUrl", voucherPhotoUrl);
        sendRequest(re, responseHandler);
    }
}
