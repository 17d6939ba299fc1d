/*
 * Sends a BaseRequest through a separate shared asynchronous HTTP client and passes the raw
 * outcome to a ResponseHandler. Unlike ApiClient, it sends only the request's own headers, with no
 * credential or client-version header, and any HTTP success goes straight to onSuccess with the
 * body unchecked. Any HTTP failure reaches onFailure with a null body, keeping only headers and
 * status code.
 */
package cn.melrerix.app.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;

public class PlainApiClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Up to 2 retries with a 20000 ms retry timeout; these settings are kept apart from
        // ApiClient's client.
        client.setMaxRetriesAndTimeout(2, 20000);

    }

    protected static <D> void sendPlainRequest(BaseRequest request, final ResponseHandler<D> handler) {
        if (handler == null) {
            throw new IllegalArgumentException("callback is null");
        }
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // If the handler's onFailure throws, it is called a second time with the same
                    // arguments, and a second throw escapes.
                    handler.onFailure(null, headers, statusCode);
                } catch (Exception e) {
                    handler.onFailure(null, headers, statusCode);
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                handler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // No body (a HEAD or 204 answer) is passed as "".
                String result = responseBody == null ? "" : new String(responseBody);
                // The body is cast unchecked to D, so only a handler whose D accepts a String
                // receives it without a ClassCastException.
                handler.onSuccess((D) result, headers, statusCode);
            }

        };
        // Turned on again on each call, and it stays on for every later request through this
        // client.
        client.setEnableRedirects(true);
        HashMap<String, String> headers = request.getHeaders();
        // Headers go onto this request only, never onto the shared client, so none reach later
        // calls.
        Header[] sentHeaders = new Header[headers == null ? 0 : headers.size()];
        if (headers != null && !headers.isEmpty()) {
            int i = 0;
            for (String key : headers.keySet()) {
                sentHeaders[i++] = new BasicHeader(key, headers.get(key));
            }
        }
        // A request that is none of the three subclasses is not sent, and the handler gets no
        // call.
        if (request instanceof GetRequest) {
            client.get(null, request.getUrl(), sentHeaders, request.getParams(), httpHandler);
        } else if (request instanceof PostRequest) {
            client.post(null, request.getUrl(), sentHeaders, request.getParams(), null, httpHandler);
        } else if (request instanceof HeadRequest) {
            client.head(null, request.getUrl(), sentHeaders, request.getParams(), httpHandler);
        }

    }
}
