/*
 * Holds one request's URL, parameters, extra headers, credential and client version until
 * ApiClient or PlainApiClient reads them to send it. addParam and addHeader return this, so calls
 * can be chained.
 */
package cn.melrerix.app.net;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class BaseRequest {
    public static final String URL_SEPARATOR = "/";
    private RequestParams params;
    private HashMap<String, String> headers;
    private String credential = "";
    private String clientVersion = "";
    private String url;
    private HashMap<String, Object> paramMap = new HashMap<>();

    /**
     * A null url throws IllegalArgumentException. Base "api" with segment "list" gives "api/list";
     * a null or empty segment leaves the url as given.
     */
    public BaseRequest(String url, String resfulPathSegment, String clientVersion, String credential) {
        this.params = new RequestParams();
        this.headers = new HashMap<>();
        if (url == null) {
            throw new IllegalArgumentException("url should not be null");
        }

        this.url = url;
        if (!TextUtils.isEmpty(resfulPathSegment)) {
            this.url += URL_SEPARATOR + resfulPathSegment;
        }
        this.credential = credential;
        this.clientVersion = clientVersion;
    }

    /**
     * Each value goes into both the params that are sent and paramMap, where a repeated key
     * replaces the earlier value.
     */
    public BaseRequest addParam(String key, Object value) {
        this.params.put(key, value);
        this.paramMap.put(key, value);
        return this;
    }

    public BaseRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public String getUrl() {
        return this.url;
    }

    public String getCredential() {
        return this.credential;
    }

    public String getClientVersion() {
        return this.clientVersion;
    }

    public RequestParams getParams() {
        return this.params;
    }

    public HashMap<String, Object> getParamMap() {
        return paramMap;
    }

    public HashMap<String, String> getHeaders() {
        return this.headers;
    }
}
