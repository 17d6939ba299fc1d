/*
 * Collects the server's address and the relative paths of its calls, grouped by area: user,
 * account, lawyer, demand, favorite, court, file and app. The two addresses are read from system
 * properties once, when the class is first loaded; the paths are literal strings.
 */
package cn.melrerix.app.constant;

/**
 * The app server's address and the paths of its calls. BASE_URL comes from the setting
 * "api.base.url" (default: the stand-in server on this machine); every call goes to
 * BASE_URL + "/" + path. The WeChat calls go to "wechat.api.host", by default the same server.
 */
public class ApiConstants {

    /**
     * Not a compile-time constant, so callers read it at run time, but setting the property after
     * this class has loaded changes nothing. On a device, localhost names the device itself.
     */
    public static final String BASE_URL = System.getProperty("api.base.url", "http://localhost:8089/api");
    /**
     * Must stay below BASE_URL, since Java rejects a static initializer that reads a later static
     * field by its simple name.
     */
    public static final String WECHAT_API_HOST = System.getProperty("wechat.api.host", BASE_URL);

    /**
     * Paths carry no leading slash because the slash is added when joining, so LOGON_PATH gives
     * the base, a slash, then user/logon. These literals are compile-time constants, so changing
     * one means recompiling every class that uses it.
     */
    public static final String LOGON_PATH = "user/logon";
    public static final String REGISTER_PATH = "user/register";
    public static final String FORGOT_PASSWORD_PATH = "user/forgotPassword";
    public static final String SEND_SMS_PATH = "user/sendSms";
    public static final String UNION_LOGON_PATH = "user/unionLogon";
    public static final String BIND_OAUTH_USER_LOGON_PATH = "user/bindOauthUserLogon";
    public static final String GET_USER_INFO_PATH = "user/getUserInfo";
    public static final String GET_USER_INFOS_PATH = "user/getUserInfos";
    public static final String UPDATE_USER_INFO_PATH = "user/updateUserInfo";
    public static final String ADD_FEEDBACK_PATH = "user/addFeedback";
    public static final String ACCOUNT_RECORDS_PATH = "account/getRecords";
    public static final String ADD_WITHDRAW_DEPOSIT_PATH = "account/addWithdrawDeposit";
    public static final String GET_ALL_INDUSTRY_PATH = "lawyer/getAllIndustry";
    public static final String ADD_LAWYER_PATH = "lawyer/addLawyer";
    public static final String GET_LAWYER_PATH = "lawyer/getLawyer";
    public static final String GET_LAWYER_LIST_PATH = "lawyer/getLawyerList";
    /**
     * Paths in one area share the prefix before the slash, so moving an area on the server means
     * editing each of its constants.
     */
    public static final String GET_DEMAND_TYPE_LIST_PATH = "demand/getDemandTypeList";
    public static final String GET_DEMAND_LIST_PATH = "demand/getDemandList";
    public static final String GET_DEMAND_PATH = "demand/getDemand";
    public static final String ADD_DEMAND_PATH = "demand/addDemand";
    public static final String UPDATE_DEMAND_PATH = "demand/updateDemand";
    public static final String CANCEL_DEMAND_PATH = "demand/cancelDemand";
    public static final String GET_MY_DEMAND_PATH = "demand/getMyDemand";
    public static final String GET_MY_RESOLVE_DEMAND_PATH = "demand/getMyResolveDemand";
    public static final String RESOLVE_DEMAND_PATH = "demand/resolveDemand";
    public static final String CANCEL_RESOLVE_DEMAND_PATH = "demand/cancelResolveDemand";
    public static final String DESIGNATE_DEMAND_RECEIVING_USER_PATH = "demand/designateDemandReceivingUser";
    public static final String DEMAND_PAY_PATH = "demand/demandPay";
    public static final String ACCEPT_DEMAND_PATH = "demand/acceptDemand";
    public static final String DEMAND_COMPLETE_PATH = "demand/demandComplete";
    public static final String EVALUATE_DEMAND_PATH = "demand/evaluateDemand";
    /**
     * Demand and lawyer favorites each have the same four calls: list, add, delete and a
     * membership check.
     */
    public static final String GET_DEMAND_FAVORITE_LIST_PATH = "favorite/getDemandFavoriteList";
    public static final String ADD_DEMAND_FAVORITE_PATH = "favorite/addDemandFavorite";
    public static final String DELETE_DEMAND_FAVORITE_PATH = "favorite/deleteDemandFavorite";
    public static final String IS_DEMAND_FAVORITE_PATH = "favorite/isDemandFavorite";
    public static final String GET_LAWYER_FAVORITE_LIST_PATH = "favorite/getLawyerFavoriteList";
    public static final String ADD_LAWYER_FAVORITE_PATH = "favorite/addLawyerFavorite";
    public static final String DELETE_LAWYER_FAVORITE_PATH = "favorite/deleteLawyerFavorite";
    public static final String IS_LAWYER_FAVORITE_PATH = "favorite/isLawyerFavorite";
    public static final String ADD_COURT_PATH = "court/addCourt";
    public static final String UPDATE_COURT_PATH = "court/updateCourt";
    public static final String GET_THINK_DATA_PATH = "court/getThinkData";
    public static final String GET_THINK_KEY_WORD_PATH = "court/getThinkKeyWord";
    public static final String GET_COURT_CONTACTS_LIST_PATH = "court/getCourtContactsList";
    public static final String ADD_COURT_CONTACT_PATH = "court/addCourtContact";
    public static final String UPDATE_COURT_CONTACT_PATH = "court/updateCourtContact";
    public static final String ADD_COURT_CONTACTS_FEEDBACK_PATH = "court/addCourtContactsFeedback";
    public static final String UPLOAD_IMAGE_PATH = "file/uploadImage";
    public static final String CHECK_UPDATE_PATH = "app/checkUpdate";
}
