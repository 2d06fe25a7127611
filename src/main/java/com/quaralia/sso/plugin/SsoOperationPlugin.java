package com.quaralia.sso.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.sso.token.TokenManager;

import java.util.HashMap;
import java.util.Map;

/**
 * getToken {loginid, password, encrypttype, extras}: logs in; the params other than loginid and
 * password go along with every token request. refreshToken {isautologout, isforce}: fetches a
 * new token when isforce is "1", else only when the token is about to expire; with isautologout
 * "1" an expired login brings up the login-expired prompt.
 */
public class SsoOperationPlugin extends BasePlugin {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (!checkParams(params, callback)) {
            return;
        }
        // Method names are matched ignoring case; a missing method reports a param error.
        String method = params.get("method");
        TokenManager tokenManager = TokenManager.getInstance();
        if ("getToken".equalsIgnoreCase(method)) {
            // A copy, so the caller's map is untouched. encrypttype and any other key stay in the
            // extras.
            Map<String, String> extras = new HashMap<>(params);
            extras.remove("method");
            extras.remove("loginid");
            extras.remove("password");
            // Set before login so the login request already carries the extras.
            tokenManager.setParams(extras);
            tokenManager.login(context, params.get("loginid"), params.get("password"), params.get("encrypttype"), callback);
        } else if ("refreshToken".equalsIgnoreCase(method)) {
            // Any value but "1", absent included, means false; the same holds for isforce.
            boolean autoLogout = "1".equals(params.get("isautologout"));
            if ("1".equals(params.get("isforce"))) {
                tokenManager.getToken(context, autoLogout, callback);
            } else {
                tokenManager.refreshIfExpired(context, autoLogout, callback);
            }
        } else {
            reportParamError(callback);
        }
    }
}
