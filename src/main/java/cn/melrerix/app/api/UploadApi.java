package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * Implemented by UploadApiImpl. Methods return nothing, and each result reaches the handler as a
 * String.
 */
public interface UploadApi {
    /**
     * 上传文件
     *
     * @param type
     * @param filePath
     * @param fileName
     * @param handler
     */
    void uploadPicture(final int type,
                       final String filePath,
                       final String fileName,
                       final ResponseHandler<String> handler);

    /**
     * 获取上传token
     *
     * @param token
     * @param handler
     */
    void fetchUploadToken(final String token,
                          final ResponseHandler<String> handler);
}
