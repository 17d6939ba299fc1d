/*
 * Callback that the clients call with a response body, headers and status; onStart and onFinish
 * are optional no-op hooks.
 */
package cn.melrerix.app.net;

import cz.msebera.android.httpclient.Header;

public abstract class ResponseHandler<Data> {
    public abstract void onSuccess(Data data, Header[] headers, int statusCode);

    public abstract void onFailure(Data data, Header[] headers, int statusCode);

    public void onStart() {

    }

    public void onFinish() {

    }


}
