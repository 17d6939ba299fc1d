/*
 * Sends the court and court-contact calls of CourtApi. Every method builds a GetRequest from
 * ApiConstants.BASE_URL, its own path constant, the same literal third argument and
 * UserPrefs.token. It then adds the caller's values as named parameters and passes the request,
 * with the handler, to the inherited sendRequest. The token is read each time a request is built,
 * so a token stored after the singleton exists is used by later calls. Callers reach the object
 * through getInstance, and no other state is kept between calls.
 */
package cn.melrerix.app.api.impl;

import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.api.CourtApi;
import cn.melrerix.app.constant.ApiConstants;
import cn.melrerix.app.net.ApiClient;
import cn.melrerix.app.net.GetRequest;
import cn.melrerix.app.net.ResponseHandler;

/**
 * 法院相关 api 实现
 */
public class CourtApiImpl extends ApiClient implements CourtApi {

    /**
     * Null until the first getInstance call, then holds the one instance; nothing here resets it.
     */
    private static CourtApiImpl instance = null;
    /**
     * A zero-length array used only as the monitor that getInstance locks on.
     */
    private static byte[] lock = new byte[0];

    /**
     * Double-checked creation. The unlocked check skips locking once the instance exists. The
     * second check inside the lock makes a thread that waited behind another return the object the
     * first one created, instead of building a second.
     */
    public static CourtApiImpl getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CourtApiImpl();
                }
                return instance;
            }
        } else {
            return instance;
        }
    }

    /**
     * Even this adding call is a GetRequest. Its three fields are the same as updateCourt's, which
     * adds only courtId.
     */
    @Override
    public void addCourt(final String courtName,
                         final String phoneNumber,
                         final String address,
                         final ResponseHandler<String> handler) {

        final GetRequest getRequest = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.ADD_COURT_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );

        getRequest.addParam("courtName", courtName);
        getRequest.addParam("phoneNumber", phoneNumber);
        getRequest.addParam("address", address);
        // The method returns void, so the handler passed along here is the caller's only way to
        // get the result; every method in this class ends the same way.
        sendRequest(getRequest, handler);
    }

    @Override
    public void updateCourt(final String courtName,
                            final String phoneNumber,
                            final String address,
                            final String courtId,
                            final ResponseHandler<String> handler) {
        final GetRequest getRequest = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.UPDATE_COURT_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );

        getRequest.addParam("courtName", courtName);
        getRequest.addParam("phoneNumber", phoneNumber);
        getRequest.addParam("address", address);
        // courtId is a String here, unlike the int ids in CaseApi and LawyerApi, and it is sent as
        // given.
        getRequest.addParam("courtId", courtId);
        sendRequest(getRequest, handler);
    }

    /**
     * Takes the five location and role filters, with no keyword and no paging. searchCourtContacts
     * and getKeywordThinkData send the same five plus a keyword.
     */
    @Override
    public void getCourtThinkData(final String province,
                                  final String city,
                                  final String courtName,
                                  final String department,
                                  final String duty,
                                  final ResponseHandler<String> handler) {
        // Sends to the "think data" path. getKeywordThinkData uses the separate "think key word"
        // path.
        final GetRequest getRequest = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.GET_THINK_DATA_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );

        getRequest.addParam("province", province);
        getRequest.addParam("city", city);
        getRequest.addParam("courtName", courtName);
        getRequest.addParam("department", department);
        getRequest.addParam("duty", duty);
        sendRequest(getRequest, handler);
    }

    /**
     * The only method in this class with paging. pageNum and pageSize pass through with no default
     * or range check, so a pageNum of 0 or a negative pageSize reaches the request as given.
     */
    @Override
    public void searchCourtContacts(final String keyword,
                                  final String province,
                                  final String city,
                                  final String courtName,
                                  final String department,
                                  final String duty,
                                  final int pageNum,
                                  final int pageSize,
                                  final ResponseHandler<String> handler) {
        final GetRequest getRequest = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.GET_COURT_CONTACTS_LIST_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );

        // This path takes "keyWord" with a capital W, while getKeywordThinkData sends "keyword".
        // Keep each spelling, because they are different keys. Page number and size go out as
        // ints.
        getRequest.addParam("keyWord", keyword);
        getRequest.addParam("province", province);
        getRequest.addParam("city", city);
        getRequest.addParam("courtName", courtName);
        getRequest.addParam("pageNum", pageNum);
        getRequest.addParam("department", department);
        getRequest.addParam("duty", duty);
        getRequest.addParam("pageSize", pageSize);
        sendRequest(getRequest, handler);
    }

    /**
     * Sends the same five filters plus a keyword as searchCourtContacts, but to
     * GET_THINK_KEY_WORD_PATH and without pageNum or pageSize.
     */
    @Override
    public void getKeywordThinkData(final String keyword,
                                      final String province,
                                      final String city,
                                      final String courtName,
                                      final String department,
                                      final String duty,
                                      final ResponseHandler<String> handler) {
        final GetRequest getRequest = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.GET_THINK_KEY_WORD_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );

        getRequest.addParam("keyword", keyword);
        getRequest.addParam("province", province);
        getRequest.addParam("city", city);
        getRequest.addParam("courtName", courtName);
        getRequest.addParam("department", department);
        getRequest.addParam("duty", duty);
        sendRequest(getRequest, handler);
    }

    /**
     * Sends to the add-contact path. The field set equals updateCourtContact's, minus
     * courtContactId.
     */
    @Override
    public void addCourtContact(final String province,
                                    final String city,
                                    final String phoneNumber,
                                    final String courtName,
                                    final String workerName,
                                    final String department,
                                    final String duty,
                                    final String office,
                                    final ResponseHandler<String> handler) {
        final GetRequest getRequest = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.ADD_COURT_CONTACT_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );

        getRequest.addParam("province", province);
        getRequest.addParam("city", city);
        getRequest.addParam("phoneNumber", phoneNumber);
        getRequest.addParam("courtName", courtName);
        getRequest.addParam("workerName", workerName);
        getRequest.addParam("department", department);
        getRequest.addParam("duty", duty);
        getRequest.addParam("office", office);
        sendRequest(getRequest, handler);
    }

    @Override
    public void updateCourtContact(final String province,
                                   final String city,
                                   final String phoneNumber,
                                   final String courtName,
                                   final String workerName,
                                   final String department,
                                   final String duty,
                                   final String office,
                                   final String courtContactId,
                                   final ResponseHandler<String> handler) {

        // courtContactId arrives as a String and is sent as given, like courtId in updateCourt.
        final GetRequest getRequest = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.UPDATE_COURT_CONTACT_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );

        getRequest.addParam("province", province);
        getRequest.addParam("city", city);
        getRequest.addParam("phoneNumber", phoneNumber);
        getRequest.addParam("courtName", courtName);
        getRequest.addParam("workerName", workerName);
        getRequest.addParam("department", department);
        getRequest.addParam("duty", duty);
        getRequest.addParam("office", office);
        // This id tells the server which contact to update. The other fields match
        // addCourtContact.
        getRequest.addParam("courtContactId", courtContactId);
        sendRequest(getRequest, handler);
    }

    /**
     * The id key here is "courtContactsId", with an s, unlike "courtContactId" in
     * updateCourtContact, and each keeps its own spelling. images is a single String sent under
     * one key, so a caller with several images must pack them into that one value.
     */
    @Override
    public void submitFeedback(final String courtContactsId,
                                        final String content,
                                        final String images,
                                        final ResponseHandler<String> handler) {
        final GetRequest getRequest = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.ADD_COURT_CONTACTS_FEEDBACK_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );

        getRequest.addParam("courtContactsId", courtContactsId);
        getRequest.addParam("content", content);
        getRequest.addParam("images", images);
        sendRequest(getRequest, handler);
    }
}
