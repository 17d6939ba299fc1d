package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 律师 api
 */

public interface LawyerApi {

    /**
     * 修改任务
     *
     * @param realName
     * @param idCard
     * @param phone
     * @param email
     * @param address
     * @param province
     * @param city
     * @param district
     * @param introduction
     * @param isPublic
     * @param remark
     * @param status
     * @param handler
     */
    void updateDemand(final String realName,
                                 final String idCard,
                                 final String phone,
                                 final String email,
                                 final String address,
                                 final String province,
                                 final String city,
                                 final String district,
                                 final String introduction,
                                 final boolean isPublic,
                                 final String remark,
                                 final int status,
                                 final ResponseHandler<String> handler);


    /**
     * 发布任务
     *
     * @param realName
     * @param idCard
     * @param phone
     * @param email
     * @param address
     * @param province
     * @param city
     * @param district
     * @param introduction
     * @param isPublic
     * @param remark
     * @param handler
     */
    void addDemand(final String realName,
                             final String idCard,
                             final String phone,
                             final String email,
                             final String address,
                             final String province,
                             final String city,
                             final String district,
                             final String introduction,
                             final int isPublic,
                             final String remark,
                             final ResponseHandler<String> handler);

    /**
     * 获取任务列表
     *
     * @param keyword
     * @param province
     * @param city
     * @param district
     * @param type
     * @param code
     * @param pageNum
     * @param pageSize
     * @param remark
     * @param handler
     */
    void getDemandList(final String keyword,
                             final String province,
                             final String city,
                             final String district,
                             final String type,
                             final String code,
                             final int pageNum,
                             final int pageSize,
                             final String remark,
                             final ResponseHandler<String> handler);

    /**
     * 获取任务类型
     *
     * @param handler
     */
    void getDemandTypes(final ResponseHandler<String> handler);

    /**
     * 评价任务
     *
     * @param lawyerType
     * @param lawyerName
     * @param legalCertificate
     * @param phone
     * @param identityCard
     * @param handler
     */
    void evaluateDemand(final int lawyerType,
                       final String lawyerName,
                       final String legalCertificate,
                       final String phone,
                       final String identityCard,
                       final ResponseHandler<String> handler);

    /**
     * 关闭任务
     *
     * @param userId
     * @param handler
     */
    void closeDemand(final int userId,
                   final ResponseHandler<String> handler);

    /**
     * 指定接单律师
     *
     * @param userId
     * @param pageNum
     * @param handler
     */
    void chooseResolveLawyer(final int userId,
                          final int pageNum,
                          final ResponseHandler<String> handler);

    /**
     * 我抢的任务
     *
     * @param orderId
     * @param userId
     * @param score
     * @param handler
     */
    void getRobDemandList(final int orderId,
                         final int userId,
                         final int score,
                         final ResponseHandler<String> handler);

    /**
     * 抢单
     *
     * @param userId
     * @param handler
     */
    void resolveDemand(final int userId,
                      final ResponseHandler<String> handler);

    /**
     * 获取支付信息
     *
     * @param userId
     * @param status
     * @param handler
     */
    void getPayInfo(final int userId,
                      final int status,
                      final ResponseHandler<String> handler);

    /**
     * 我发布的任务
     *
     * @param orderId
     * @param userId
     * @param score
     * @param handler
     */
    void getMyDemandList(final int orderId,
                            final int userId,
                            final int score,
                            final ResponseHandler<String> handler);

    /**
     * 确认完成，付款给律师
     *
     * @param userId
     * @param handler
     */
    void payMoneyToLawyer(final int userId,
                           final ResponseHandler<String> handler);

    /**
     * 余额支付
     *
     * @param userId
     * @param handler
     */
    void payByBalance(final int userId,
                           final ResponseHandler<String> handler);

    /**
     * 任务详情
     *
     * @param userId
     * @param handler
     */
    void getDemandDetail(final int userId,
                           final ResponseHandler<String> handler);

    /**
     * 取消协助
     *
     * @param userId
     * @param handler
     */
    void cancelResolveDemand(final int userId,
                             final ResponseHandler<String> handler);
}
