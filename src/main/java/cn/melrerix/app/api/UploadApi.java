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
    void uploadImage(final int type,
                       final String filePath,
                       final String fileName,
                       final ResponseHandler<String> handler);

    /**
     * 检查新版本
     *
     * @param token
     * @param handler
     */
    void checkUpdate(final String token,
                          final ResponseHandler<String> handler);
}
