package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 律师 api
 */

public interface LawyerApi {

    /**
     * 修改任务
     *
     * @param demandTitle
     * @param province
     * @param city
     * @param district
     * @param demandTypeId
     * @param budget
     * @param description
     * @param deadline
     * @param images
     * @param isPost
     * @param rank
     * @param demandId
     * @param handler
     */
    void updateDemand(final String demandTitle,
                                 final String province,
                                 final String city,
                                 final String district,
                                 final String demandTypeId,
                                 final String budget,
                                 final String description,
                                 final String deadline,
                                 final String images,
                                 final boolean isPost,
                                 final String rank,
                                 final int demandId,
                                 final ResponseHandler<String> handler);


    /**
     * 发布任务
     *
     * @param demandTitle
     * @param province
     * @param city
     * @param district
     * @param demandTypeId
     * @param budget
     * @param description
     * @param deadline
     * @param images
     * @param isPost
     * @param rank
     * @param handler
     */
    void addDemand(final String demandTitle,
                             final String province,
                             final String city,
                             final String district,
                             final String demandTypeId,
                             final String budget,
                             final String description,
                             final String deadline,
                             final String images,
                             final int isPost,
                             final String rank,
                             final ResponseHandler<String> handler);

    /**
     * 获取任务列表
     *
     * @param budgetSort
     * @param budgetStatus
     * @param status
     * @param province
     * @param city
     * @param district
     * @param pageNum
     * @param pageSize
     * @param demandTypeIds
     * @param handler
     */
    void getDemandList(final String budgetSort,
                             final String budgetStatus,
                             final String status,
                             final String province,
                             final String city,
                             final String district,
                             final int pageNum,
                             final int pageSize,
                             final String demandTypeIds,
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
     * @param demandId
     * @param quality
     * @param speed
     * @param manner
     * @param content
     * @param handler
     */
    void evaluateDemand(final int demandId,
                       final String quality,
                       final String speed,
                       final String manner,
                       final String content,
                       final ResponseHandler<String> handler);

    /**
     * 关闭任务
     *
     * @param demandId
     * @param handler
     */
    void closeDemand(final int demandId,
                   final ResponseHandler<String> handler);

    /**
     * 指定接单律师
     *
     * @param demandId
     * @param receivingUserId
     * @param handler
     */
    void chooseResolveLawyer(final int demandId,
                          final int receivingUserId,
                          final ResponseHandler<String> handler);

    /**
     * 我抢的任务
     *
     * @param status
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    void getRobDemandList(final int status,
                         final int pageNum,
                         final int pageSize,
                         final ResponseHandler<String> handler);

    /**
     * 抢单
     *
     * @param demandId
     * @param handler
     */
    void resolveDemand(final int demandId,
                      final ResponseHandler<String> handler);

    /**
     * 获取支付信息
     *
     * @param demandId
     * @param typeId
     * @param handler
     */
    void getPayInfo(final int demandId,
                      final int typeId,
                      final ResponseHandler<String> handler);

    /**
     * 我发布的任务
     *
     * @param status
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    void getMyDemandList(final int status,
                            final int pageNum,
                            final int pageSize,
                            final ResponseHandler<String> handler);

    /**
     * 确认完成，付款给律师
     *
     * @param demandId
     * @param handler
     */
    void payMoneyToLawyer(final int demandId,
                           final ResponseHandler<String> handler);

    /**
     * 余额支付
     *
     * @param demandId
     * @param handler
     */
    void payByBalance(final int demandId,
                           final ResponseHandler<String> handler);

    /**
     * 任务详情
     *
     * @param demandId
     * @param handler
     */
    void getDemandDetail(final int demandId,
                           final ResponseHandler<String> handler);

    /**
     * 取消协助
     *
     * @param demandId
     * @param handler
     */
    void cancelResolveDemand(final int demandId,
                             final ResponseHandler<String> handler);
}
