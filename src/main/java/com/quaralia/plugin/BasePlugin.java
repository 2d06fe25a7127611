package com.quaralia.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;

import java.util.Map;

import retrofit2.Call;

/**
 * A handler for one action of a provider, e.g. "serverOperation" of "contact.provider".
 * Each check answers the callback with a failure itself and returns false when it does not hold.
 */
public abstract class BasePlugin {

    /**
     * The code every failed check reports.
     */
    public static final int ERROR_PARAM = -2;

    public abstract void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback);

    /**
     * The same request aimed at a target (e.g. a Fragment that receives the result).
     */
    public void invoke(Context context, Map<String, String> params, Object target, ResponseCallback<JsonObject> callback) {
        // The target is ignored here; a plugin that needs it overrides this method.
        invoke(context, params, callback);
    }

    protected boolean checkParams(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // Only null fails; an empty map passes.
        return check(params != null, callback);
    }

    protected boolean checkNotEmpty(String value, ResponseCallback<JsonObject> callback) {
        return check(!TextUtils.isEmpty(value), callback);
    }

    protected boolean checkRequest(Call<?> request, ResponseCallback<JsonObject> callback) {
        return check(request != null, callback);
    }

    protected boolean checkResult(JsonObject result, ResponseCallback<JsonObject> callback) {
        return check(result != null, callback);
    }

    protected void reportParamError(ResponseCallback<JsonObject> callback) {
        check(false, callback);
    }

    /**
     * A false result means the failure is already reported, so the caller must just return. With a
     * null callback the failure goes unreported.
     */
    private boolean check(boolean ok, ResponseCallback<JsonObject> callback) {
        if (!ok && callback != null) {
            callback.onFailure(ERROR_PARAM, "参数错误", null);
        }
        return ok;
    }
}
