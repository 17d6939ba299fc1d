package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 通用 api
 */
public interface CommonApi {

    /**
     * 提交律师认证
     *
     * @param name
     * @param province
     * @param city
     * @param district
     * @param attorneyCardId
     * @param lawFirm
     * @param industrys
     * @param voucherPhotoUrl
     * @param handler
     */
    void saveAuthentication(final String name,
                              final String province,
                              final String city,
                              final String district,
                              final String attorneyCardId,
                              final String lawFirm,
                              final String industrys,
                              final String voucherPhotoUrl,
                              final ResponseHandler<String> handler);

    /**
     * 获取全部行业
     *
     * @param handler
     */
    void getIndustryList(final ResponseHandler<String> handler);

    /**
     * 获取律师列表
     *
     * @param orderScoreFlag
     * @param province
     * @param city
     * @param district
     * @param industrys
     * @param orderYearFlag
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    void getLawyerList(final int orderScoreFlag,
                     final String province,
                     final String city,
                     final String district,
                     final String industrys,
                     final int orderYearFlag,
                     final int pageNum,
                     final int pageSize,
                     final ResponseHandler<String> handler);

    /**
     * 获取律师详情
     *
     * @param id
     * @param handler
     */
    void getLawyerDetail(final int id,
                       final ResponseHandler<String> handler);
}
