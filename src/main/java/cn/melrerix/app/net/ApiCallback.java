/*
 * Routes ResponseHandler's onSuccess and onFailure to two abstract methods, passing data, headers
 * and status code through unchanged.
 */
package cn.melrerix.app.net;

import cz.msebera.android.httpclient.Header;

/**
 * A ResponseHandler whose success and failure go to handleSuccess and handleFailure.
 */
public abstract class ApiCallback<D> extends ResponseHandler<D> {

    public abstract void handleSuccess(D data, Header[] headers, int statusCode);

    public abstract void handleFailure(D data, Header[] headers, int statusCode);

    /**
     * A subclass that overrides onSuccess or onFailure again skips the matching handle method.
     */
    @Override
    public void onSuccess(D data, Header[] headers, int statusCode) {
        handleSuccess(data, headers, statusCode);
    }

    @Override
    public void onFailure(D data, Header[] headers, int statusCode) {
        handleFailure(data, headers, statusCode);
    }
}
