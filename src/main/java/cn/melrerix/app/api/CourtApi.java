package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 法院 api
 */
public interface CourtApi {

    /**
     * 添加法院
     *
     * @param courtName
     * @param phoneNumber
     * @param address
     * @param handler
     */
    void addCourt(final String courtName,
                  final String phoneNumber,
                  final String address,
                  final ResponseHandler<String> handler);

    /**
     * 修改法院
     *
     * @param courtName
     * @param phoneNumber
     * @param address
     * @param courtId
     * @param handler
     */
    void updateCourt(final String courtName,
                     final String phoneNumber,
                     final String address,
                     final String courtId,
                     final ResponseHandler<String> handler);

    /**
     * 获取法院联系人职务等数据
     *
     * @param province
     * @param city
     * @param courtName
     * @param department
     * @param duty
     * @param handler
     */
    void getCourtThinkData(final String province,
                           final String city,
                           final String courtName,
                           final String department,
                           final String duty,
                           final ResponseHandler<String> handler);

    /**
     * 获取法院联系人列表(带分页)
     *
     * @param keyword
     * @param province
     * @param city
     * @param courtName
     * @param department
     * @param duty
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    void searchCourtContacts(final String keyword,
                           final String province,
                           final String city,
                           final String courtName,
                           final String department,
                           final String duty,
                           final int pageNum,
                           final int pageSize,
                           final ResponseHandler<String> handler);

    /**
     * 获取法院的联系方式
     *
     * @param keyword
     * @param province
     * @param city
     * @param courtName
     * @param department
     * @param duty
     * @param handler
     */
    void getKeywordThinkData(final String keyword,
                               final String province,
                               final String city,
                               final String courtName,
                               final String department,
                               final String duty,
                               final ResponseHandler<String> handler);

    /**
     * 添加法院联系方式
     *
     * @param province
     * @param city
     * @param phoneNumber
     * @param courtName
     * @param workerName
     * @param department
     * @param duty
     * @param office
     * @param handler
     */
    void addCourtContact(final String province,
                             final String city,
                             final String phoneNumber,
                             final String courtName,
                             final String workerName,
                             final String department,
                             final String duty,
                             final String office,
                             final ResponseHandler<String> handler);

    /**
     * 修改法院联系人
     *
     * @param province
     * @param city
     * @param phoneNumber
     * @param courtName
     * @param workerName
     * @param department
     * @param duty
     * @param office
     * @param courtContactId
     * @param handler
     */
    void updateCourtContact(final String province,
                            final String city,
                            final String phoneNumber,
                            final String courtName,
                            final String workerName,
                            final String department,
                            final String duty,
                            final String office,
                            final String courtContactId,
                            final ResponseHandler<String> handler);

    /**
     * 添加法院联系人反馈
     *
     * @param courtContactsId
     * @param content
     * @param images
     * @param handler
     */
    void submitFeedback(final String courtContactsId,
                                 final String content,
                                 final String images,
                                 final ResponseHandler<String> handler);
}
