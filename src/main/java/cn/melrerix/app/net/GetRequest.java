/*
 * BaseRequest subtype whose type alone makes the clients send it as GET.
 */
package cn.melrerix.app.net;

public class GetRequest extends BaseRequest {
    public GetRequest(String url, String resfulPathSegment, String clientVersion, String credential) {
        super(url, resfulPathSegment, clientVersion, credential);
    }
}
