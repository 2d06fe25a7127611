/*
 * Holds the app's single SSO token state. It builds login, token, user-info and logout calls
 * through RequestFactory and runs them with SimpleRequest. login and getToken both pass through
 * requestToken, which shares the requesting flag so that a second call made while one is in flight
 * fails at once with code 1001. A successful token response updates the in-memory token,
 * AccountManager and CacheStorage together with the fetch time, and isTokenExpired later compares
 * that time with the token's lifetime. The getToken path retries itself on network failures. A 401
 * received while autoLogout is set goes to handleUnauthorized, which may show a login-expired
 * dialog once.
 */
package com.quaralia.sso.token;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.AuthHeaders;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.security.SecurityUtil;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.sso.R;
import com.quaralia.sso.api.RequestFactory;
import com.quaralia.sso.bean.SsoConfigBean;
import com.quaralia.sso.bean.TokenBean;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenManager {

    /**
     * Created lazily by getInstance; the constructor reads CacheStorage, so the first call also
     * restores cached state.
     */
    private static TokenManager instance;

    /**
     * Built from cached values in the constructor and replaceable through setConfig; every login,
     * token and logout call is built from it.
     */
    private SsoConfigBean ssoConfig;

    /**
     * Set by login and getToken. handleUnauthorized has no callback parameter and answers through
     * this field.
     */
    private ResponseCallback<JsonObject> callback;
    /**
     * Passed unchanged to every login and token call that RequestFactory builds; it stays null
     * until setParams is called.
     */
    private Map<String, String> params;
    /**
     * Supplies expires_in to isTokenExpired; replaced only when a token response parses
     * successfully.
     */
    private TokenBean tokenBean;
    /**
     * True from the dispatch in requestToken until either of its network callbacks runs;
     * rejectIfBusy reads it.
     */
    private boolean requesting = false;

    /**
     * Epoch milliseconds stored as a decimal string, mirrored in the cache under
     * "key_userGetTokenTime".
     */
    private String lastTokenTime;
    /**
     * Remaining automatic retries for getToken on network failure. It is reset to 3 on success,
     * and once retries run out or the network is down.
     */
    private int retryCount = 3;
    /**
     * Overwritten by every login and getToken call; the retry path in requestToken passes the
     * current value back into getToken.
     */
    private boolean autoLogout = false;
    /**
     * Keeps the expired-login dialog from stacking; it is cleared only in the dialog's click
     * handler.
     */
    private boolean loginDialogShowing = false;

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Restores config, token and fetch time from CacheStorage so that isTokenExpired works after a
     * restart. Malformed cached JSON leaves tokenBean null.
     */
    private TokenManager() {
        // Stays null when no fetch time was ever cached, and isTokenExpired then returns false.
        lastTokenTime = CacheStorage.get("key_userGetTokenTime");
        SsoConfigBean ssoConfig = new SsoConfigBean();
        ssoConfig.oauthresturl = CacheStorage.get("oauth-rest-url");
        ssoConfig.oauthclientid = CacheStorage.get("oauth-client-id");
        ssoConfig.oauthclientsecret = CacheStorage.get("oauth-client-secret");
        ssoConfig.oauthscope = CacheStorage.get("oauth-client-scope");
        setConfig(ssoConfig);
        String token = CacheStorage.get("key_userToken");
        if (!TextUtils.isEmpty(token)) {
            try {
                AccountManager.getInstance().setToken(new JSONObject(token));
                // The org.json parse runs first, so malformed text throws before Gson is reached
                // and AccountManager is not updated either.
                tokenBean = new Gson().fromJson(token, TokenBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置SSO配置
     */
    public void setConfig(SsoConfigBean ssoConfig) {
        this.ssoConfig = ssoConfig;
    }

    /**
     * 获取SSO配置
     */
    public SsoConfigBean getConfig() {
        return ssoConfig;
    }

    /**
     * 设置参数
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * 尝试登录并获取token
     *
     * @param encryptTransferWay "0"：明文，"2"：SM2加密，其他：默认加密
     */
    public void login(final Context context, String account, final String password, String encryptTransferWay, ResponseCallback<JsonObject> callback) {
        // While another token request is running, the caller gets code 1001 and no state here
        // changes.
        if (rejectIfBusy(callback)) {
            return;
        }
        this.callback = callback;
        // A login's 401 is its own failure, never the expired-login prompt of an earlier getToken.
        this.autoLogout = false;
        // An empty account falls back to the "loginid" of the stored user info.
        if (TextUtils.isEmpty(account)) {
            account = AccountManager.getInstance().getUserInfo().optString("loginid");
        }
        Call<ResponseBody> request;
        // TextUtils.equals accepts null, so a null encryptTransferWay falls through to the
        // SecurityUtil branch.
        if (TextUtils.equals("0", encryptTransferWay)) {
            request = RequestFactory.createLoginCall(ssoConfig, account, password, params);
            requestToken(context, request, false, callback);
        } else if (TextUtils.equals("2", encryptTransferWay)) {
            // account is reassigned above, so the anonymous callback needs this final copy.
            final String loginAccount = account;
            Map<String, String> pluginParams = new HashMap<>();
            pluginParams.put("method", "encryptSM2");
            pluginParams.put("plaintext", password);
            // The login call is built only after the plugin answers. The password is sent as
            // plaintext with no "pubk", so the plugin uses its keyless SM2 encryption.
            PluginClient.getInstance().invoke(context, "sm.provider.operation", pluginParams, new ResponseCallback<JsonObject>() {

                @Override
                public void onResponse(JsonObject data) {
                    String encryptedPassword = data.get("result").getAsString();
                    Call<ResponseBody> request = RequestFactory.createLoginCall(ssoConfig, loginAccount, encryptedPassword, params);
                    requestToken(context, request, false, callback);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject result) {
                    if (null != callback) {
                        // The plugin's own code and message are replaced by code 0 and a fixed
                        // password-encryption message.
                        callback.onFailure(0, "密码加密失败", null);
                    }
                }
            });
        } else {
            request = RequestFactory.createLoginCall(ssoConfig, account, SecurityUtil.encrypt(password), params);
            requestToken(context, request, false, callback);
        }
    }

    /**
     * 获取token
     *
     * @param autoLogout 收到401时是否提示登录过期
     */
    public void getToken(final Context context, boolean autoLogout, ResponseCallback callback) {
        if (rejectIfBusy(callback)) {
            return;
        }
        this.callback = callback;
        this.autoLogout = autoLogout;
        // retry is true only on this path, so only token refreshes retry on network failure;
        // logins do not.
        Call<ResponseBody> request = RequestFactory.createTokenCall(ssoConfig, params);
        requestToken(context, request, true, callback);
    }

    /**
     * 如果token过期则重新获取
     *
     * @param autoLogout 收到401时是否提示登录过期
     */
    public void refreshIfExpired(final Context context, boolean autoLogout, ResponseCallback callback) {
        // Refetches when isTokenExpired is true, which it also is within 10 seconds of expiry.
        // Otherwise the callback receives null to mean no refresh was needed.
        if (isTokenExpired()) {
            // This goes through getToken, so it is also rejected with 1001 while a request is
            // running.
            getToken(context, autoLogout, callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(Context context, ResponseCallback callback) {
        // A null call means nothing can be sent, and the callback gets SimpleRequest.ERROR_REQUEST
        // with no message.
        Call<ResponseBody> request = RequestFactory.createUserInfoCall();
        if (request != null) {
            new SimpleRequest(context, request, callback)
                    .setAutoRefreshToken(false)
                    .call();
        } else if (callback != null) {
            callback.onFailure(SimpleRequest.ERROR_REQUEST, null, null);
        }
    }

    /**
     * token登出
     */
    public void requestLogout(Context context, ResponseCallback callback) {
        // Only sends the logout call: tokenBean, lastTokenTime and the cached token are left as
        // they are.
        Call<ResponseBody> request = RequestFactory.createLogoutCall(ssoConfig);
        new SimpleRequest(context, request, callback)
                .call();
    }

    /**
     * token是否已过期（距过期不足10秒也视为过期）
     */
    public boolean isTokenExpired() {
        // Example: with expires_in = 3600, the limit is (3600 - 10) * 1000 = 3,590,000 ms, so a
        // token fetched at T counts as expired after T + 3590 s. No fetch time, no token or
        // expires_in < 1 all give false.
        return !TextUtils.isEmpty(lastTokenTime)
                && tokenBean != null
                && tokenBean.expires_in >= 1L
                && System.currentTimeMillis() - Long.parseLong(lastTokenTime) > ((tokenBean.expires_in - 10L) * 1000L);
    }

    /**
     * 请求时是否阻断
     */
    private boolean rejectIfBusy(ResponseCallback callback) {
        // The failure carries code 1001 and an empty message.
        if (requesting) {
            if (callback != null) {
                callback.onFailure(1001, "", null);
            }
            return true;
        }
        return false;
    }

    /**
     * 请求token
     *
     * @param retry 失败时是否重试
     */
    private void requestToken(final Context context, Call<ResponseBody> request, final boolean retry, final ResponseCallback<JsonObject> callback) {
        // requesting is never set on this path, so a null call does not block later requests.
        if (request == null) {
            if (callback != null) {
                callback.onFailure(0, null, null);
            }
            return;
        }
        requesting = true;
        new SimpleRequest(context, request, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> pending, Response<ResponseBody> response) {
                // Cleared before any callback runs, so a caller that starts another login or
                // getToken from its callback is not rejected as busy.
                requesting = false;
                String message = "";
                JsonObject jsonObject = null;
                int code = response.code();
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    // Falls back to the error body when the response has no body.
                    responseBody = response.errorBody();
                }
                String result = null;
                if (responseBody != null) {
                    try {
                        // A response body can be read only once, so its text is kept in result for
                        // parsing below.
                        result = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Only HTTP 200 with a body is parsed. Other codes, including a 401 while
                // autoLogout is off, fall through to onFailure with the HTTP code.
                if (HttpURLConnection.HTTP_OK == code && result != null) {
                    try {
                        jsonObject = new JsonParser().parse(result).getAsJsonObject();
                        // A missing "status" or "custom" member throws, is caught below, and ends
                        // as onFailure(200, message, jsonObject).
                        JsonObject status = jsonObject.get("status").getAsJsonObject();
                        int statusCode = status.get("code").getAsInt();
                        if (status.has("text")) {
                            message = status.get("text").getAsString();
                        }
                        // Status codes 1 and 200 both count as success. Any other code, for
                        // example 0, reports onFailure(200, status text, parsed body).
                        if (statusCode == 1 || statusCode == 200) {
                            JsonObject custom = jsonObject.get("custom").getAsJsonObject();
                            TokenBean tokenBean = new Gson().fromJson(custom, TokenBean.class);
                            if (tokenBean != null) {
                                TokenManager.this.tokenBean = tokenBean;
                                // A success gives the next network failure its retries again.
                                retryCount = 3;
                                // The time and token are updated in memory and in the cache
                                // together so that isTokenExpired stays consistent after a restart.
                                TokenManager.this.lastTokenTime = String.valueOf(System.currentTimeMillis());
                                AccountManager.getInstance().setToken(new JSONObject(custom.toString()));
                                CacheStorage.put("key_userToken", custom.toString());
                                CacheStorage.put("key_userGetTokenTime", lastTokenTime);
                                if (null != callback) {
                                    callback.onResponse(custom);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (HttpURLConnection.HTTP_UNAUTHORIZED == code && autoLogout) {
                    // Returns here because handleUnauthorized answers the callback itself.
                    handleUnauthorized(response);
                    return;
                }
                if (null != callback) {
                    callback.onFailure(code, message, jsonObject);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> pending, Throwable e) {
                requesting = false;
                if (retry) {
                    // A network type of -1 skips the retry. Starting from 3, the first request
                    // plus three retries gives four attempts before the failure is reported.
                    if (retryCount >= 1 && DeviceUtil.getNetworkType(AppContext.getInstance()) != -1) {
                        retryCount--;
                        // This re-enters through getToken. It passes rejectIfBusy because
                        // requesting was cleared above, and it resets the callback and autoLogout
                        // fields from the values passed in.
                        getToken(context, autoLogout, callback);
                        return;
                    } else {
                        retryCount = 3;
                    }
                }
                if (null != callback) {
                    callback.onFailure(0, "", null);
                }
            }
        })
                .setAutoRefreshToken(false)
                .call();
    }

    /**
     * 处理token过期
     */
    private void handleUnauthorized(Response<ResponseBody> response) {
        // A 401 for a request that had no Authorization header, or a different one from the
        // current header, shows no dialog; the caller gets code 1001 instead.
        if (!hasValidAuthHeader(response)) {
            if (callback != null) {
                callback.onFailure(1001, null, null);
            }
            return;
        }
        if (!loginDialogShowing) {
            final Activity activity = AppContext.getInstance().getCurrentActivity();
            // Without a current activity no dialog appears and the flag stays false, so a later
            // 401 can try again.
            if (activity != null) {
                loginDialogShowing = true;
                DialogHelper.showDialog(
                        activity,
                        activity.getString(R.string.prompt),
                        activity.getString(R.string.login_expired),
                        false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared before reLogin so that the next expiry can show the
                                // dialog again.
                                loginDialogShowing = false;
                                AppContext.getInstance().reLogin(activity);
                            }
                        }
                );
            }
        }
        // The request is answered as well, whether the prompt came up now, was up already or
        // had no screen to come up on.
        if (callback != null) {
            callback.onFailure(response.code(), response.message(), null);
        }
    }

    /**
     * 请求所带的认证头是否为当前认证头
     */
    private boolean hasValidAuthHeader(Response<ResponseBody> response) {
        // Reads the header from the request that actually produced the response, not from the call
        // as it was first built.
        String header = response.raw().request().header("Authorization");
        return !TextUtils.isEmpty(header)
                && TextUtils.equals(AuthHeaders.getAuthorization(), header);
    }
}
