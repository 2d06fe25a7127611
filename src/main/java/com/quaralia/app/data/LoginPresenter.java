/*
 * Gathers the login steps: checking the account against the platform, getting an SSO token,
 * loading user info, logging into the IM module and clearing session data. The token, user-info
 * and IM steps skip their plugin call when that plugin is absent and answer success with a null
 * result, so callers must accept a null JsonObject. The login id is read from the stored user info
 * at construction and emptied by clearLoginData.
 */
package com.quaralia.app.data;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.api.RequestFactory;
import com.quaralia.app.contract.ShareContract;
import com.quaralia.app.manager.AppManager;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import okhttp3.ResponseBody;

public class LoginPresenter implements ShareContract.DataSource {

    private String imType;
    private String loginId;

    public LoginPresenter() {
        loginId = AccountManager.getInstance().getUserInfo().optString("loginid");
        // qim is preferred over ccim when both modules exist. With neither, imType stays null and
        // loginIm skips the IM login.
        if (AccountManager.getInstance().isPluginEnabled("qim")) {
            imType = "qim";
        } else if (AccountManager.getInstance().isPluginEnabled("ccim")) {
            imType = "ccim";
        }
    }

    @Override
    public String getLoginId() {
        return loginId;
    }

    @Override
    public void clearLoginData() {
        AccountManager.getInstance().setToken(null);
        AccountManager.getInstance().clearLocalData();
        // Set to empty rather than null, so getLoginId returns an empty string after clearing.
        loginId = "";
    }

    @Override
    public void requestToken(Context context, String username, String password, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (AccountManager.getInstance().isPluginEnabled("sso")) {
            // Caller params are copied first, so loginid, password, encrypttype and method
            // overwrite any entries of the same name; encrypttype is sent only when one is cached.
            Map<String, String> parameters = new HashMap<>();
            if (params != null) {
                parameters.putAll(params);
            }
            parameters.put("loginid", username);
            parameters.put("password", password);
            String encrypttype = CacheStorage.get("encrypttype");
            if (!TextUtils.isEmpty(encrypttype)) {
                parameters.put("encrypttype", encrypttype);
            }
            parameters.put("method", "getToken");
            PluginClient.getInstance().invoke(context, "sso.provider.serverOperation", parameters, callback);
        } else {
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    @Override
    public void loadUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        if (AccountManager.getInstance().isPluginEnabled("contact")) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("method", "getUserInfo");
            PluginClient.getInstance().invoke(context, "contact.provider.serverOperation", parameters, callback);
        } else {
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    @Override
    public void loginIm(Context context, String username, String password, ResponseCallback<JsonObject> callback) {
        if (imType != null) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("method", "login");
            parameters.put("loginid", username);
            parameters.put("password", password);
            // The IM type names the plugin, and the request goes to its provider serverOperation
            // through the invoke that takes the name in parts.
            PluginClient.getInstance().invoke(context, imType, "provider", "serverOperation", parameters, callback);
        } else {
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    @Override
    public void checkAccount(Context context, String username, String password, String type, final ResponseCallback callback) {
        Call<ResponseBody> pendingRequest = RequestFactory.createShareRequest(username, password, type);
        // With no request to send, the check counts as passed with a null result.
        if (pendingRequest == null) {
            callback.onResponse(null);
            return;
        }
        SimpleRequest request = new SimpleRequest(context, pendingRequest, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (callback == null) {
                    return;
                }
                int code = result.get("code").getAsInt();
                String desc = result.get("desc").getAsString();
                // The version defaults to 0 when the reply has none or it is not a primitive. It
                // is stored in the account and the cache before the code is checked, so failures
                // record it too.
                String version = "0";
                if (result.has("version") && result.get("version") instanceof JsonPrimitive) {
                    version = result.get("version").getAsString();
                }
                AccountManager.getInstance().setPlatformVersion(version);
                CacheStorage.put("key_PlatformVersion", version);

                // Codes 1001, 1002 and 1003 are reported as failures carrying the reply's code,
                // desc and full body; any other code counts as success.
                if (code == 1001 || code == 1002 || code == 1003) {
                    callback.onFailure(code, desc, result);
                } else {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
        request.setAutoRefreshToken(false);
        request.call();
    }

    @Override
    public void clearSession() {
        AppManager.clearSession();
        // Only when the message plugin is enabled is it told to disconnect its database, using the
        // application context and no callback, so its outcome is not reported.
        if (AccountManager.getInstance().isPluginEnabled("message")) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("method", "disconnectDb");
            PluginClient.getInstance().invoke(AppContext.getContext(), "message.provider.localOperation", parameters, null);
        }
    }
}
