package com.quaralia.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.plugin.client.PluginClient;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one retrofit call and answers on the main thread. A ResponseCallback gets the platform
 * envelope {"status":{"code":1,"text":""},"custom":{...}} unwrapped: HTTP 200 with status code 1
 * or 200 gives onResponse(custom), anything else onFailure(code, text, custom). A retrofit
 * Callback gets the raw response. On HTTP 401 the token is refreshed through the sso module and
 * the call is retried once, unless setAutoRefreshToken(false).
 */
public class SimpleRequest {

    /**
     * The code for a failure with no usable answer: no call, a network error, or an HTTP 200 reply
     * that is no envelope.
     */
    public static final int ERROR_REQUEST = -1;
    /**
     * The sso module's answer, with an empty message, while another token request is running.
     */
    private static final int REFRESH_BUSY = 1001;

    private final Context context;
    /**
     * Every answer is posted here, so both callbacks, and the retry that changes call and
     * autoRefreshToken, run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Not final: a retrofit Call is sent only once, so a retry replaces it with a clone.
     */
    private Call<ResponseBody> call;
    private ResponseCallback callback;
    /**
     * Each constructor sets only one of callback and rawCallback. When both are present,
     * rawCallback wins.
     */
    private Callback<ResponseBody> rawCallback;
    private boolean autoRefreshToken = true;

    public SimpleRequest(Context context, Call<ResponseBody> call, ResponseCallback callback) {
        this.context = context;
        this.call = call;
        this.callback = callback;
    }

    public SimpleRequest(Context context, Call<ResponseBody> call, Callback<ResponseBody> callback) {
        this.context = context;
        this.call = call;
        this.rawCallback = callback;
    }

    public SimpleRequest setAutoRefreshToken(boolean autoRefreshToken) {
        this.autoRefreshToken = autoRefreshToken;
        return this;
    }

    public void call() {
        if (call == null) {
            if (rawCallback != null) {
                // This runs at once on the caller's thread, not posted, and the raw callback gets
                // a null Call.
                rawCallback.onFailure(null, new IllegalArgumentException("no request"));
            } else if (callback != null) {
                callback.onFailure(ERROR_REQUEST, null, null);
            }
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> sent, final Response<ResponseBody> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // There is only one retry, because refreshAndRetry turns autoRefreshToken
                        // off and a second 401 goes to answer.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && autoRefreshToken) {
                            refreshAndRetry(sent, response);
                        } else {
                            answer(sent, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Call<ResponseBody> sent, final Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rawCallback != null) {
                            rawCallback.onFailure(sent, t);
                        } else if (callback != null) {
                            // The message may be null.
                            callback.onFailure(ERROR_REQUEST, t.getMessage(), null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches a new token and sends a copy of the call once more; when the refresh fails, the 401
     * is answered, and an expired login brings up the login-expired prompt. When the token has
     * changed since the call was sent, the copy goes without a refresh; while another refresh is
     * running (refused as busy), this waits for it.
     */
    private void refreshAndRetry(final Call<ResponseBody> sent, final Response<ResponseBody> response) {
        // This stays off for the rest of this object's life, also for the busy re-runs and any
        // later call().
        autoRefreshToken = false;
        // The header actually sent differs from the current one: another refresh already renewed
        // the token, so the request is resent without a new refresh.
        if (!TextUtils.equals(response.raw().request().header("Authorization"), AuthHeaders.getAuthorization())) {
            call = sent.clone();
            call();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "refreshToken");
        params.put("isautologout", "1");
        params.put("isforce", "1");
        PluginClient.getInstance().invoke(context, "sso.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                call = sent.clone();
                call();
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject data) {
                // While the module answers busy with an empty message, this checks again every 100
                // ms, with no limit on the count.
                if (errorCode == REFRESH_BUSY && "".equals(message)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAndRetry(sent, response);
                        }
                    }, 100);
                } else {
                    // The caller gets the original 401 response.
                    answer(sent, response);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void answer(Call<ResponseBody> sent, Response<ResponseBody> response) {
        if (rawCallback != null) {
            rawCallback.onResponse(sent, response);
            return;
        }
        if (callback == null) {
            return;
        }
        int code = response.code();
        String text = response.message();
        JsonObject custom = null;
        int statusCode = ERROR_REQUEST;
        // A missing body makes string() throw below, so the reply is answered by its HTTP code
        // alone.
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        try {
            JsonObject envelope = new JsonParser().parse(body.string()).getAsJsonObject();
            // custom is read before status, so it is still passed on when the status is missing or
            // malformed.
            JsonElement data = envelope.get("custom");
            custom = data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
            JsonObject status = envelope.getAsJsonObject("status");
            statusCode = status.get("code").getAsInt();
            text = status.has("text") ? status.get("text").getAsString() : "";
        } catch (Exception e) {
            // not an envelope: answered below by the HTTP code
        }
        // For example, HTTP 200 with status 0 gives onFailure(0, text, custom). A 200 that is no
        // envelope gives onFailure(-1, HTTP message, null). HTTP 500 gives onFailure(500, ...).
        if (code == HttpURLConnection.HTTP_OK && (statusCode == 1 || statusCode == 200)) {
            callback.onResponse(custom);
        } else {
            callback.onFailure(code == HttpURLConnection.HTTP_OK ? statusCode : code, text, custom);
        }
    }
}
