package com.quaralia.core.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * One asynchronous result: either onResponse or onFailure is called, once.
 */
public interface ResponseCallback<T> {

    void onResponse(@Nullable T result);

    /**
     * errorCode may be a platform status code, an HTTP code or a caller's own code such as -1.
     */
    void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject data);
}
