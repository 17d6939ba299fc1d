package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 律师 api
 */

public interface LawyerApi {

    /**
     * 提交律师申请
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
    void submitLawyerApplication(final String realName,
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
     * 查询审核状态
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
    void searchLawyerReviews(final String realName,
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
     * 律师打点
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
    void searchLawyersByArea(final String keyword,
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
     * 律师分类
     *
     * @param handler
     */
    void getLawyerCategories(final ResponseHandler<String> handler);

    /**
     * 获取律师列表
     *
     * @param lawyerType
     * @param lawyerName
     * @param legalCertificate
     * @param phone
     * @param identityCard
     * @param handler
     */
    void searchLawyers(final int lawyerType,
                       final String lawyerName,
                       final String legalCertificate,
                       final String phone,
                       final String identityCard,
                       final ResponseHandler<String> handler);

    /**
     * 获取律师详情
     *
     * @param userId
     * @param handler
     */
    void getLawyer(final int userId,
                   final ResponseHandler<String> handler);

    /**
     * 获取律师评分
     *
     * @param userId
     * @param pageNum
     * @param handler
     */
    void getLawyerRatings(final int userId,
                          final int pageNum,
                          final ResponseHandler<String> handler);

    /**
     * 对律师评分
     *
     * @param orderId
     * @param userId
     * @param score
     * @param handler
     */
    void addLawyerRating(final int orderId,
                         final int userId,
                         final int score,
                         final ResponseHandler<String> handler);

    /**
     * 删除律师评分
     *
     * @param userId
     * @param handler
     */
    void deleteLawyer(final int userId,
                      final ResponseHandler<String> handler);

    /**
     * 修改律师
     *
     * @param userId
     * @param status
     * @param handler
     */
    void updateLawyer(final int userId,
                      final int status,
                      final ResponseHandler<String> handler);

    /**
     * 更新用户评分
     *
     * @param orderId
     * @param userId
     * @param score
     * @param handler
     */
    void updateLawyerRating(final int orderId,
                            final int userId,
                            final int score,
                            final ResponseHandler<String> handler);

    /**
     * 取消订单
     *
     * @param userId
     * @param handler
     */
    void cancelLawyerOrder(final int userId,
                           final ResponseHandler<String> handler);

    /**
     * 接单
     *
     * @param userId
     * @param handler
     */
    void acceptLawyerOrder(final int userId,
                           final ResponseHandler<String> handler);

    /**
     * 拒单
     *
     * @param userId
     * @param handler
     */
    void rejectLawyerOrder(final int userId,
                           final ResponseHandler<String> handler);

    /**
     * 完成订单
     *
     * @param userId
     * @param handler
     */
    void completeLawyerOrder(final int userId,
                             final ResponseHandler<String> handler);
}
