/*
 * Marks a BaseRequest for the clients to send with the HTTP HEAD method.
 */
package cn.melrerix.app.net;

public class HeadRequest extends BaseRequest {
    public HeadRequest(String url, String resfulPathSegment, String clientVersion, String credential) {
        super(url, resfulPathSegment, clientVersion, credential);
    }
}
