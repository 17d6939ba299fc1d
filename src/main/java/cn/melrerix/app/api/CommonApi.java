package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 通用 api
 */
public interface CommonApi {

    /**
     * 提交律师认证
     *
     * @param keyword
     * @param province
     * @param city
     * @param district
     * @param type
     * @param code
     * @param parentCode
     * @param remark
     * @param handler
     */
    void saveAuthentication(final String keyword,
                              final String province,
                              final String city,
                              final String district,
                              final String type,
                              final String code,
                              final String parentCode,
                              final String remark,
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
     * @param itemType
     * @param keyword
     * @param province
     * @param city
     * @param district
     * @param pageNum
     * @param pageSize
     * @param status
     * @param handler
     */
    void getLawyerList(final int itemType,
                     final String keyword,
                     final String province,
                     final String city,
                     final String district,
                     final int pageNum,
                     final int pageSize,
                     final int status,
                     final ResponseHandler<String> handler);

    /**
     * 获取律师详情
     *
     * @param configItemId
     * @param handler
     */
    void getLawyerDetail(final int configItemId,
                       final ResponseHandler<String> handler);
}
