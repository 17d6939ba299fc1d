/*
 * Sends a BaseRequest through one shared asynchronous HTTP client and reports the outcome to a
 * ResponseHandler. Each send call copies the request's extra headers, adds the credential and
 * client-version headers, picks GET, POST or HEAD from the request's subclass, and wraps the
 * handler in a library callback. That callback turns the body into a String, treats an HTTP
 * success as a failure unless the body's status code reads "00", and forwards start, success and
 * failure to the handler. sendRequestWithLog also sets a 30-second response timeout and logs each
 * successful body.
 */
package cn.melrerix.app.net;

import android.text.TextUtils;

import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;

public class ApiClient {
    public static final String API_VERSION = "1.0.0.a_re";
    public static final String UUID_HEADER = "pragma-uuid";
    /**
     * Header names under which the send methods put the request's credential and client version
     * when these are not empty.
     */
    public static final String CREDENTIAL_HEADER = "Credential";
    public static final String CLIENT_VERSION_HEADER = "ClientVersion";
    public static final int PAGE_SIZE = 50;
    public static final String LIMIT_PARAM = "limit";
    public static final String START_PARAM = "start";
    /**
     * Every call shares this client, so timeouts set on it carry over to later requests. Headers
     * go on each request, never onto the client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Up to 2 retries, with 20000 ms as the retry timeout, for every request sent through this
        // client.
        client.setMaxRetriesAndTimeout(2, 20000);
    }

    /**
     * Starts the request and returns at once; the handler hears of the result later through the
     * callback. A null handler throws IllegalArgumentException before anything is sent.
     */
    protected static <D> void sendRequest(BaseRequest request, final ResponseHandler<D> handler) {
        if (handler == null) {
            throw new IllegalArgumentException("callback is null");
        }
        // Bodies are passed on as a String cast unchecked to D, so a handler whose D is not a
        // String type fails with ClassCastException when it receives one.
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    String responseStr = "";
                    if (responseBody != null) {
                        responseStr = new String(responseBody);
                    }
                    // A message that is null or contains "5000ms" is reported with status 8000 in
                    // place of the real code; any other message keeps the real status. For
                    // example, status 0 with a "5000ms" message reaches the handler as 8000.
                    if (error.getMessage() != null && error.getMessage().contains("5000ms") == false) {
                        handler.onFailure((D) responseStr, headers, statusCode);
                    } else {
                        handler.onFailure((D) responseStr, headers, 8000);
                    }

                } catch (Exception e) {

                    // If anything above throws, the exception's message replaces the body and the
                    // original status code is kept.
                    handler.onFailure((D) e.getMessage(), headers, statusCode);
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // The library's own start handling runs first, then the handler's hook.
                handler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String decodes with the platform default charset. No body (a HEAD answer) is "".
                String result = responseBody == null ? "" : new String(responseBody);
                StatusModel content = GsonUtil.fromJson2(result, StatusModel.class);
                // An HTTP success counts as success only when the extracted status code is "00".
                // Any other code, and a body that is empty, not JSON or without the status object,
                // sends the body to onFailure.
                if (content != null && content.getStatus() != null && content.getStatus().getStatusCode() != null
                        && StringUtil.extractSegment(content.getStatus().getStatusCode()).equals("00"))
                    handler.onSuccess((D) result, headers, statusCode);
                else {
                    handler.onFailure((D) result, headers, statusCode);
                }

            }

        };
        // Set on the shared client on each call, so it holds for every later request as well.
        client.setEnableRedirects(true);
        HashMap<String, String> headers = request.getHeaders();
        HashMap<String, String> requestHeaders = new HashMap<>();
        if (headers != null && !headers.isEmpty()) {
            // Extra headers go onto this request only, so none reach later requests. A later value
            // for the same name replaces the earlier one.
            for (String key : headers.keySet()) {
                requestHeaders.put(key, headers.get(key));
            }
        }
        // Put after the extra headers, so a non-empty credential replaces an extra header also
        // named Credential; a null or empty one sends no such header.
        if (!TextUtils.isEmpty(request.getCredential())) {
            requestHeaders.put(CREDENTIAL_HEADER, request.getCredential());
        }
        // Same rule for the client version: null or empty sends nothing, otherwise it replaces an
        // extra ClientVersion header.
        if (!TextUtils.isEmpty(request.getClientVersion())) {
            requestHeaders.put(CLIENT_VERSION_HEADER, request.getClientVersion());
        }
        // HashMap iteration decides the order, so headers are not sent in the order they were
        // added.
        Header[] sentHeaders = new Header[requestHeaders.size()];
        int i = 0;
        for (String key : requestHeaders.keySet()) {
            sentHeaders[i++] = new BasicHeader(key, requestHeaders.get(key));
        }
        // The request's subclass picks the method; a plain BaseRequest or any other subclass
        // matches no branch, so nothing is sent and the handler is never called.
        if (request instanceof GetRequest) {
            client.get(null, request.getUrl(), sentHeaders, request.getParams(), httpHandler);
        } else if (request instanceof PostRequest) {
            client.post(null, request.getUrl(), sentHeaders, request.getParams(), null, httpHandler);
        } else if (request instanceof HeadRequest) {
            client.head(null, request.getUrl(), sentHeaders, request.getParams(), httpHandler);
        }

    }

    /**
     * The 30000 ms response timeout is set even when the handler is null and the call then throws.
     */
    protected static <D> void sendRequestWithLog(BaseRequest request, final ResponseHandler<D> handler) {
        client.setResponseTimeout(30 * 1000);
        if (handler == null) {
            throw new IllegalArgumentException("callback is null");
        }
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    String responseStr = "";
                    if (responseBody != null) {
                        responseStr = new String(responseBody);
                    }
                    // Same substitution as in sendRequest: a null or "5000ms" message reports
                    // status 8000.
                    if (error.getMessage() != null && error.getMessage().contains("5000ms") == false) {
                        handler.onFailure((D) responseStr, headers, statusCode);
                    } else {
                        handler.onFailure((D) responseStr, headers, 8000);
                    }

                } catch (Exception e) {

                    handler.onFailure((D) e.getMessage(), headers, statusCode);
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                handler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = responseBody == null ? "" : new String(responseBody);
                // The whole body is logged, even when the status check below sends it to
                // onFailure.
                LogUtil.i("onSuccess>>>>>>>>" + result);
                StatusModel content = GsonUtil.fromJson2(result, StatusModel.class);
                if (content != null && content.getStatus() != null && content.getStatus().getStatusCode() != null
                        && StringUtil.extractSegment(content.getStatus().getStatusCode()).equals("00"))
                    handler.onSuccess((D) result, headers, statusCode);
                else {
                    handler.onFailure((D) result, headers, statusCode);
                }

            }

        };
        client.setEnableRedirects(true);
        HashMap<String, String> headers = request.getHeaders();
        HashMap<String, String> requestHeaders = new HashMap<>();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                requestHeaders.put(key, headers.get(key));
            }
        }
        if (!TextUtils.isEmpty(request.getCredential())) {
            requestHeaders.put(CREDENTIAL_HEADER, request.getCredential());
        }
        if (!TextUtils.isEmpty(request.getClientVersion())) {
            requestHeaders.put(CLIENT_VERSION_HEADER, request.getClientVersion());
        }
        Header[] sentHeaders = new Header[requestHeaders.size()];
        int i = 0;
        for (String key : requestHeaders.keySet()) {
            sentHeaders[i++] = new BasicHeader(key, requestHeaders.get(key));
        }
        if (request instanceof GetRequest) {
            client.get(null, request.getUrl(), sentHeaders, request.getParams(), httpHandler);
        } else if (request instanceof PostRequest) {
            client.post(null, request.getUrl(), sentHeaders, request.getParams(), null, httpHandler);
        } else if (request instanceof HeadRequest) {
            client.head(null, request.getUrl(), sentHeaders, request.getParams(), httpHandler);
        }
    }

}
