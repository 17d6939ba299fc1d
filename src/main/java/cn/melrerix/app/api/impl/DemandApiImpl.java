/*
 * Builds and sends one server request for each demand operation: listing, creating, editing,
 * closing, choosing a lawyer, rating, paying and resolving. Each method creates a request on
 * ApiConstants.BASE_URL with a path constant, the fixed "1.0.0.a_re" argument and UserPrefs.token.
 * It then attaches its arguments as named parameters and passes the request, with the caller's
 * responseHandler, to the inherited send method. Nothing is returned, and apart from the lazily
 * created singleton the class keeps no state, so the methods can be called in any order. All
 * methods but resolveDemand build a GetRequest, and getPayInfo sends through sendRequestWithLog
 * instead of sendRequest.
 */
package cn.melrerix.app.api.impl;

import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.api.LawyerApi;
import cn.melrerix.app.constant.ApiConstants;
import cn.melrerix.app.net.ApiClient;
import cn.melrerix.app.net.GetRequest;
import cn.melrerix.app.net.PostRequest;
import cn.melrerix.app.net.ResponseHandler;

public class DemandApiImpl extends ApiClient implements LawyerApi {
    /**
     * Empty array used only as the monitor for creating the singleton; being static, it is the
     * same object for every caller.
     */
    private static byte[] lock = new byte[0];
    /**
     * Stays null until the first getInstance call; every later call returns this same object.
     */
    private static DemandApiImpl instance = null;

    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static DemandApiImpl getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DemandApiImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public void getRobDemandList(int status, int pageNum, int pageSize, ResponseHandler<String> responseHandler) {
        // UserPrefs.token is read each time the method runs, so a token stored after login is
        // carried by every request built later.
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_MY_RESOLVE_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("status", status);
        re.addParam("pageNum", pageNum);
        re.addParam("pageSize", pageSize);
        sendRequest(re, responseHandler);
    }

    @Override
    public void chooseResolveLawyer(int demandId, int receivingUserId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.DESIGNATE_DEMAND_RECEIVING_USER_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        re.addParam("receivingUserId", receivingUserId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void closeDemand(int demandId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.CANCEL_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void evaluateDemand(int demandId, String quality, String speed, String manner, String content, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.EVALUATE_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        re.addParam("quality", quality);
        re.addParam("speed", speed);
        re.addParam("manner", manner);
        re.addParam("content", content);
        sendRequest(re, responseHandler);
    }

    @Override
    public void getDemandTypes(ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_DEMAND_TYPE_LIST_PATH, "1.0.0.a_re", UserPrefs.token);
        sendRequest(re, responseHandler);
    }

    @Override
    public void getDemandList(String budgetSort, String budgetStatus, String status, String province, String city, String district, int pageNum, int pageSize, String demandTypeIds, ResponseHandler<String> responseHandler) {
        // All demand type ids travel in the single string argument demandTypeIds.
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_DEMAND_LIST_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("budgetSort", budgetSort);
        re.addParam("budgetStatus", budgetStatus);
        re.addParam("status", status);
        re.addParam("province", province);
        re.addParam("city", city);
        re.addParam("district", district);
        re.addParam("pageNum", pageNum);
        re.addParam("pageSize", pageSize);
        re.addParam("demandTypeIds", demandTypeIds);
        sendRequest(re, responseHandler);
    }

    @Override
    public void addDemand(String demandTitle, String province, String city, String district, String demandTypeId, String budget, String description, String deadline, String images, int isPost, String rank,
                                    ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.ADD_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        // Three values go out under names that differ from their arguments: demandTitle as title,
        // budget as budgetAmount and deadline as finishTime.
        re.addParam("title", demandTitle);
        re.addParam("province", province);
        re.addParam("city", city);
        re.addParam("district", district);
        re.addParam("demandTypeId", demandTypeId);
        re.addParam("budgetAmount", budget);
        re.addParam("description", description);
        re.addParam("finishTime", deadline);
        re.addParam("images", images);
        re.addParam("isPost", isPost);
        re.addParam("rank", rank);
        sendRequest(re, responseHandler);
    }

    @Override
    public void updateDemand(String demandTitle, String province, String city, String district, String demandTypeId, String budget, String description, String deadline,
                                        String images, boolean isPost, String rank, int demandId, ResponseHandler<String> responseHandler) {
        // Sends the same parameter names as addDemand, plus demandId to name the record
        // being changed. Here isPost is a boolean, while addDemand sends an int under
        // the same name.
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.UPDATE_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("title", demandTitle);
        re.addParam("province", province);
        re.addParam("city", city);
        re.addParam("district", district);
        re.addParam("demandTypeId", demandTypeId);
        re.addParam("budgetAmount", budget);
        re.addParam("description", description);
        re.addParam("finishTime", deadline);
        re.addParam("images", images);
        re.addParam("isPost", isPost);
        re.addParam("rank", rank);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void getMyDemandList(int status, int pageNum, int pageSize, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_MY_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("status", status);
        re.addParam("pageNum", pageNum);
        re.addParam("pageSize", pageSize);
        sendRequest(re, responseHandler);
    }

    @Override
    public void getPayInfo(int demandId, int typeId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.DEMAND_PAY_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        re.addParam("typeId", typeId);
        // Goes through sendRequestWithLog; it is the only method in this class that does not use
        // sendRequest.
        sendRequestWithLog(re, responseHandler);
    }

    @Override
    public void resolveDemand(int demandId, ResponseHandler<String> responseHandler) {
        PostRequest re = new PostRequest(ApiConstants.BASE_URL, ApiConstants.RESOLVE_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void payMoneyToLawyer(int demandId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.DEMAND_COMPLETE_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void payByBalance(int demandId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.ACCEPT_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void getDemandDetail(int demandId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.GET_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }

    @Override
    public void cancelResolveDemand(int demandId, ResponseHandler<String> responseHandler) {
        GetRequest re = new GetRequest(ApiConstants.BASE_URL, ApiConstants.CANCEL_RESOLVE_DEMAND_PATH, "1.0.0.a_re", UserPrefs.token);
        re.addParam("demandId", demandId);
        sendRequest(re, responseHandler);
    }
}
