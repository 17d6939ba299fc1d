package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 律师查询 api
 */
public interface CaseApi {

    /**
     * 获取项目
     *
     * @param caseId
     * @param pageNum
     * @param handler
     */
    void getCaseItems(final int caseId,
                      final int pageNum,
                      final ResponseHandler<String> handler);

    /**
     * 获取项目节点
     *
     * @param caseItemId
     * @param handler
     */
    void getCaseItem(final int caseItemId,
                     final ResponseHandler<String> handler);

    /**
     * 修改项目
     *
     * @param caseId
     * @param pageNum
     * @param handler
     */
    void updateCaseItems(final int caseId,
                         final int pageNum,
                         final ResponseHandler<String> handler);

    /**
     * 修改项目节点
     *
     * @param caseItemId
     * @param handler
     */
    void updateCaseItem(final int caseItemId,
                        final ResponseHandler<String> handler);

    /**
     * 删除项目节点
     *
     * @param caseItemId
     * @param handler
     */
    void deleteCaseItem(final int caseItemId,
                        final ResponseHandler<String> handler);

    /**
     * 取消项目
     *
     * @param caseId
     * @param handler
     */
    void cancelCase(final int caseId,
                    final ResponseHandler<String> handler);

    /**
     * 结束项目
     *
     * @param caseId
     * @param handler
     */
    void finishCase(final int caseId,
                    final ResponseHandler<String> handler);

    /**
     * 重启项目
     *
     * @param caseId
     * @param handler
     */
    void reopenCase(final int caseId,
                    final ResponseHandler<String> handler);
}
