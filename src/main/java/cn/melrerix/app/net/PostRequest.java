/*
 * Marks a BaseRequest for the clients to send with the HTTP POST method.
 */
package cn.melrerix.app.net;

public class PostRequest extends BaseRequest {
    public PostRequest(String url, String resfulPathSegment, String clientVersion, String credential) {
        super(url, resfulPathSegment, clientVersion, credential);
    }
}
