package cn.melrerix.app.net;

import android.text.TextUtils;

import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * Sends requests through one shared static client. Handler data is always a String, so D must be
 * String or a supertype, or the caller gets a ClassCastException on use.
 */
public class ApiClient {
    public static final String API_VERSION = "1.0.0.a_re";
    public static final String UUID_HEADER = "pragma-uuid";
    public static final String CREDENTIAL_HEADER = "Credential";
    public static final String CLIENT_VERSION_HEADER = "ClientVersion";
    public static final int PAGE_SIZE = 50;
    public static final String LIMIT_PARAM = "limit";
    public static final String START_PARAM = "start";
    /**
     * Every call shares this client, so headers and timeouts set on it carry over to later
     * requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Allows up to 2 retries, with 20000 ms between attempts.
        client.setMaxRetriesAndTimeout(2, 20000);
    }

    protected static <D> void sendRequest(BaseRequest request, final ResponseHandler<D> handler) {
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
                    // A null error message, or one containing "5000ms", is reported with status
                    // 8000 instead of the HTTP status.
                    if (error.getMessage() != null && error.getMessage().contains("5000ms") == false) {
                        handler.onFailure((D) responseStr, headers, statusCode);
                    } else {
                        handler.onFailure((D) responseStr, headers, 8000);
                    }

                } catch (Exception e) {

                    // If building the failure throws, the exception message goes to the handler as
                    // data.
                    handler.onFailure((D) e.getMessage(), headers, statusCode);
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                handler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                // new String decodes with the platform default charset.
                String result = new String(arg2);
                StatusModel content = GsonUtil.fromJson2(result, StatusModel.class);
                String statusCode2 = StringUtil.extractSegment(content.getStatus().getStatusCode());
                // An HTTP success counts as success only when the extracted status code is "00".
                // Any other code sends the body to onFailure.
                if (statusCode2.equals("00"))
                    handler.onSuccess((D) result, headers, statusCode);
                else {
                    handler.onFailure((D) result, headers, statusCode);
                }

            }

        };
        client.setEnableRedirects(true);
        HashMap<String, String> headers = request.getHeaders();
        if (headers != null && !headers.isEmpty()) {
            // Extra headers go onto the shared client and stay there. A later value for the same
            // name replaces the earlier one.
            for (String key : headers.keySet()) {
                client.addHeader(key, headers.get(key));
            }
        }
        // Added after the custom headers, so it replaces a custom "Credential" header. An empty
        // credential adds nothing.
        if (!TextUtils.isEmpty(request.getCredential())) {
            client.addHeader(CREDENTIAL_HEADER, request.getCredential());
        }
        if (!TextUtils.isEmpty(request.getClientVersion())) {
            client.addHeader(CLIENT_VERSION_HEADER, request.getClientVersion());
        }
        // Any other BaseRequest type is not sent, and no callback runs.
        if (request instanceof GetRequest) {
            client.get(request.getUrl(), request.getParams(), httpHandler);
        } else if (request instanceof PostRequest) {
            client.post(request.getUrl(), request.getParams(), httpHandler);
        } else if (request instanceof HeadRequest) {
            client.head(request.getUrl(), request.getParams(), httpHandler);
        }

    }

    /**
     * Works like sendRequest, but sets a 30 s response timeout first and logs each successful
     * body.
     */
    protected static <D> void sendRequestWithLog(BaseRequest request, final ResponseHandler<D> handler) {
        // The timeout stays on the shared client, so later sendRequest calls use it too.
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
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                String result = new String(arg2);
                // Logs the full body before the status check.
                LogUtil.i("onSuccess>>>>>>>>" + result);
                StatusModel content = GsonUtil.fromJson2(result, StatusModel.class);
                String statusCode2 = StringUtil.extractSegment(content.getStatus().getStatusCode());
                if (statusCode2.equals("00"))
                    handler.onSuccess((D) result, headers, statusCode);
                else {
                    handler.onFailure((D) result, headers, statusCode);
                }

            }

        };
        client.setEnableRedirects(true);
        HashMap<String, String> headers = request.getHeaders();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                client.addHeader(key, headers.get(key));
            }
        }
        if (!TextUtils.isEmpty(request.getCredential())) {
            client.addHeader(CREDENTIAL_HEADER, request.getCredential());
        }
        if (!TextUtils.isEmpty(request.getClientVersion())) {
            client.addHeader(CLIENT_VERSION_HEADER, request.getClientVersion());
        }
        if (request instanceof GetRequest) {
            client.get(request.getUrl(), request.getParams(), httpHandler);
        } else if (request instanceof PostRequest) {
            client.post(request.getUrl(), request.getParams(), httpHandler);
        } else if (request instanceof HeadRequest) {
            client.head(request.getUrl(), request.getParams(), httpHandler);
        }
    }

}
