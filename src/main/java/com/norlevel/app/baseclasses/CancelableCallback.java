/*
 * Wraps a Retrofit callback so a caller can ignore a late response: once cancel() is called,
 * success and failure no longer reach onSuccess or onFailure, which subclasses implement.
 */
package com.norlevel.app.baseclasses;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A Retrofit callback that delivers nothing once cancel() has been called.
 */
public abstract class CancelableCallback<T> implements Callback<T> {
    private boolean canceled = false;

    public void cancel() {
        // Only delivery is suppressed; the request itself keeps running.
        canceled = true;
    }

    @Override
    public void success(T t, Response response) {
        if (!canceled)
            onSuccess(t, response);
    }

    @Override
    public void failure(RetrofitError error) {
        if (!canceled)
            onFailure(error);
    }

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailure(RetrofitError error);
}
