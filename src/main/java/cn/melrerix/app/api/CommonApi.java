package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 通用 api
 */
public interface CommonApi {

    /**
     * 地区搜索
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
    void searchItemsByKeyword(final String keyword,
                              final String province,
                              final String city,
                              final String district,
                              final String type,
                              final String code,
                              final String parentCode,
                              final String remark,
                              final ResponseHandler<String> handler);

    /**
     * 获取常用数据列表
     *
     * @param handler
     */
    void getCommonList(final ResponseHandler<String> handler);

    /**
     * 获取具体的配置数据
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
    void searchItems(final int itemType,
                     final String keyword,
                     final String province,
                     final String city,
                     final String district,
                     final int pageNum,
                     final int pageSize,
                     final int status,
                     final ResponseHandler<String> handler);

    /**
     * 获取配置ID信息
     *
     * @param configItemId
     * @param handler
     */
    void getConfigItem(final int configItemId,
                       final ResponseHandler<String> handler);
}
