/*
 * Sends file uploads and the update check. uploadImage builds a PostRequest, adds the int type and
 * the file read from filePath under the name fileName, and passes it to the inherited sendRequest.
 * checkUpdate sends a GetRequest that carries only what its constructor takes. Both use
 * UserPrefs.token and run on the singleton that getInstance creates once.
 */
package cn.melrerix.app.api.impl;

import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.api.UploadApi;
import cn.melrerix.app.constant.ApiConstants;
import cn.melrerix.app.net.ApiClient;
import cn.melrerix.app.net.GetRequest;
import cn.melrerix.app.net.PostRequest;
import cn.melrerix.app.net.ResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadApiImpl extends ApiClient implements UploadApi {

    private static UploadApiImpl instance = null;
    private static byte[] lock = new byte[0];

    /**
     * Same double-checked creation as the other API classes. The second null check under the lock
     * keeps two racing threads from each building an instance.
     */
    public static UploadApiImpl getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UploadApiImpl();
                }
                return instance;
            }
        } else {
            return instance;
        }
    }

    @Override
    public void uploadImage(final int type,
                              final String filePath,
                              final String fileName,
                              final ResponseHandler<String> handler) {

        final PostRequest postRequest = new PostRequest(
                ApiConstants.BASE_URL,
                ApiConstants.UPLOAD_IMAGE_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        // Only FileNotFoundException is caught. The try also covers the type parameter and
        // sendRequest, but any other exception they throw is not stopped here.
        try {
            postRequest.addParam("type", type);
            // The file is added under the key "picFile" with fileName. If this throws
            // FileNotFoundException, nothing is sent and the handler gets the failure of a request
            // without an answer: an empty body and status 0.
            postRequest.getParams().put("picFile", new File(filePath), fileName);
            sendRequest(postRequest, handler);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.onFailure("", null, 0);
        }
    }

    @Override
    public void checkUpdate(final String token,
                                 final ResponseHandler<String> handler) {
        final GetRequest getRequest = new GetRequest(
                ApiConstants.BASE_URL,
                ApiConstants.CHECK_UPDATE_PATH,
                "1.0.0.a_re",
                UserPrefs.token
        );
        sendRequest(getRequest, handler);
    }
}
