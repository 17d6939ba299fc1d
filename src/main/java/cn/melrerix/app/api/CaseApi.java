package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 律师查询 api
 */
public interface CaseApi {

    /**
     * 获取收藏的任务列表
     *
     * @param caseId
     * @param pageNum
     * @param handler
     */
    void getFavoriteDemandList(final int caseId,
                      final int pageNum,
                      final ResponseHandler<String> handler);

    /**
     * 收藏任务
     *
     * @param caseItemId
     * @param handler
     */
    void addFavorite(final int caseItemId,
                     final ResponseHandler<String> handler);

    /**
     * 获取收藏的律师列表
     *
     * @param caseId
     * @param pageNum
     * @param handler
     */
    void getFavoriteLawyerList(final int caseId,
                         final int pageNum,
                         final ResponseHandler<String> handler);

    /**
     * 收藏律师
     *
     * @param caseItemId
     * @param handler
     */
    void addFavoriteLawyer(final int caseItemId,
                        final ResponseHandler<String> handler);

    /**
     * 取消收藏任务
     *
     * @param caseItemId
     * @param handler
     */
    void removeFavorite(final int caseItemId,
                        final ResponseHandler<String> handler);

    /**
     * 取消收藏律师
     *
     * @param caseId
     * @param handler
     */
    void removeFavoriteLawyer(final int caseId,
                    final ResponseHandler<String> handler);

    /**
     * 任务是否已收藏
     *
     * @param caseId
     * @param handler
     */
    void checkFavorite(final int caseId,
                    final ResponseHandler<String> handler);

    /**
     * 律师是否已收藏
     *
     * @param caseId
     * @param handler
     */
    void checkFavoriteLawyer(final int caseId,
                    final ResponseHandler<String> handler);
}
