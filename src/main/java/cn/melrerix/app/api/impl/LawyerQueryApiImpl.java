/*
 * Sends the favourite requests for demands and for lawyers: listing a page of favourites, adding
 * one, removing one and checking whether one is a favourite. Each method builds a GetRequest on
 * ApiConstants.BASE_URL with the fixed "1.0.0.a_re" argument and the current UserPrefs.token. It
 * adds an id or the paging values and hands the request to sendRequest with the caller's handler.
 * Demand methods key on demandId and lawyer methods on lawyerId, so each matching add, remove and
 * check pair differs only in path and parameter name. The single instance is created on first use
 * by getInstance.
 */
package cn.melrerix.app.api.impl;

import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.api.CaseApi;
import cn.melrerix.app.constant.ApiConstants;
import cn.melrerix.app.net.ApiClient;
import cn.melrerix.app.net.GetRequest;
import cn.melrerix.app.net.ResponseHandler;

public class LawyerQueryApiImpl extends ApiClient implements CaseApi {
    private static byte[] lock = new byte[0];
    private static LawyerQueryApiImpl instance = null;

    /**
     * The unlocked first check avoids taking the lock after creation; the second check, under the
     * lock, lets only the first thread to enter build the instance.
     */
    public static LawyerQueryApiImpl getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LawyerQueryApiImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public void getFavoriteDemandList(int pageNum, int pageSize, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_DEMAND_FAVORITE_LIST_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("pageNum", pageNum);
        re.addParam("pageSize", pageSize);
        sendRequest(re, responseHandler);
    }

    @Override
    public void addFavorite(int demandId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.ADD_DEMAND_FAVORITE_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void getFavoriteLawyerList(int pageNum, int pageSize, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_LAWYER_FAVORITE_LIST_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("pageNum", pageNum);
        re.addParam("pageSize", pageSize);
        sendRequest(re, responseHandler);
    }

    @Override
    public void addFavoriteLawyer(int lawyerId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.ADD_LAWYER_FAVORITE_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("lawyerId", lawyerId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void removeFavorite(int demandId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.DELETE_DEMAND_FAVORITE_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void removeFavoriteLawyer(int lawyerId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.DELETE_LAWYER_FAVORITE_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("lawyerId", lawyerId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void checkFavorite(int demandId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.IS_DEMAND_FAVORITE_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void checkFavoriteLawyer(int lawyerId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.IS_LAWYER_FAVORITE_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("lawyerId", lawyerId);
        sendRequest(re, responseHandler);
    }
}
