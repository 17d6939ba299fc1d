package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * 律师查询 api
 */
public interface CaseApi {

    /**
     * 获取收藏的任务列表
     *
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    void getFavoriteDemandList(final int pageNum,
                      final int pageSize,
                      final ResponseHandler<String> handler);

    /**
     * 收藏任务
     *
     * @param demandId
     * @param handler
     */
    void addFavorite(final int demandId,
                     final ResponseHandler<String> handler);

    /**
     * 获取收藏的律师列表
     *
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    void getFavoriteLawyerList(final int pageNum,
                         final int pageSize,
                         final ResponseHandler<String> handler);

    /**
     * 收藏律师
     *
     * @param lawyerId
     * @param handler
     */
    void addFavoriteLawyer(final int lawyerId,
                        final ResponseHandler<String> handler);

    /**
     * 取消收藏任务
     *
     * @param demandId
     * @param handler
     */
    void removeFavorite(final int demandId,
                        final ResponseHandler<String> handler);

    /**
     * 取消收藏律师
     *
     * @param lawyerId
     * @param handler
     */
    void removeFavoriteLawyer(final int lawyerId,
                    final ResponseHandler<String> handler);

    /**
     * 任务是否已收藏
     *
     * @param demandId
     * @param handler
     */
    void checkFavorite(final int demandId,
                    final ResponseHandler<String> handler);

    /**
     * 律师是否已收藏
     *
     * @param lawyerId
     * @param handler
     */
    void checkFavoriteLawyer(final int lawyerId,
                    final ResponseHandler<String> handler);
}
