/*
 * Gives web pages the signed-in user's token, profile and a login code, all read from the
 * AccountManager singleton. Token refresh and code encryption are handed to the sso and sm plugins
 * through PluginClient, and their asynchronous responses complete the bridge callback. getToken
 * and getUserInfo answer at once, and the other two fail at once when the sso plugin is disabled
 * or no user is logged in.
 */
package com.quaralia.ejs.api;

import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageHost;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 权限相关API，配合sso组件和sm组件使用。
 */
public class AuthApi implements IBridgeImpl {
    public static String RegisterName = "auth";

    /**
     * 获取token
     */
    public static void getToken(EJSPageHost view, WebView webView, JSONObject config, Callback callback) {
        Map<String, Object> parameters = new HashMap<>();
        // optString yields an empty string when the token object has no access_token, so the page
        // gets "" rather than a failure.
        parameters.put("access_token", AccountManager.getInstance().getToken().optString("access_token"));
        callback.applySuccess(parameters);
    }

    /**
     * 刷新token
     */
    public static void refreshToken(EJSPageHost view, WebView webView, JSONObject config, final Callback callback) {
        // Both flags are strings. isAutoDealError defaults to "1" and is forwarded as
        // isautologout, and isForce defaults to "0" and is forwarded as isforce.
        String isAutoDealError = config.optString("isAutoDealError", "1");
        String isForce = config.optString("isForce", "0");
        if (AccountManager.getInstance().isPluginEnabled("sso")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "refreshToken");
            params.put("isautologout", isAutoDealError);
            params.put("isforce", isForce);
            PluginClient.getInstance().invoke(view.getPageControl().getContext(), "sso.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    // The token sent back is read again from AccountManager after the plugin
                    // answers; the response data itself is not used.
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("access_token", AccountManager.getInstance().getToken().optString("access_token"));
                    callback.applySuccess(parameters);
                }

                @Override
                public void onFailure(int retCode, @Nullable String errMsg, @Nullable JsonObject errData) {
                    callback.applyFail(errMsg);
                }
            });
        } else {
            callback.applyFail("sso组件未启用");
        }
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(EJSPageHost view, WebView webView, JSONObject config, Callback callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The whole user info object is sent as a single JSON string, so the page has to parse it.
        parameters.put("userInfo", AccountManager.getInstance().getUserInfo().toString());
        callback.applySuccess(parameters);
    }

    /**
     * 获取用户免密码信息，为当前用户登录id加上时间戳（毫秒）和uuid，再加密
     */
    public static void getAuthCode(EJSPageHost view, WebView webView, JSONObject config, final Callback callback) {
        if (AccountManager.getInstance().isLoggedIn()) {
            String loginId = AccountManager.getInstance().getUserInfo().optString("loginid");
            String millis = System.currentTimeMillis() + "";
            String uuid = UUID.randomUUID().toString();
            // The plaintext is the loginid, the current time in milliseconds and a random UUID
            // joined by &, as in loginid&<millis>&<uuid>, so repeated calls encrypt differing
            // input.
            String inputStr = loginId + "&" + millis + "&" + uuid;

            // 使用sm加密
            Map<String, String> params = new HashMap<>();
            params.put("method", "encryptSM2");
            params.put("plaintext", inputStr);
            PluginClient.getInstance().invoke(webView.getContext(), "sm.provider.operation", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    // The ciphertext is read from "result" in the plugin response and handed to
                    // the page as authCode.
                    String result = data.get("result").getAsString();
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("authCode", result);
                    callback.applySuccess(parameters);
                }

                @Override
                public void onFailure(int retCode, @Nullable String errMsg, @Nullable JsonObject errData) {
                    callback.applyFail(errMsg);
                }
            });

        } else {
            // Without a login, no plugin call is made.
            callback.applyFail("未登录");
        }
    }

}
