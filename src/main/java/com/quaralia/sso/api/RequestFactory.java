/*
 * Builds Retrofit calls that POST form fields to the config's oauthresturl plus a path, through
 * NetUtil.post. Each create method passes its fixed fields to the helper. NetUtil.fields turns
 * them into the base map, and the helper then adds the caller's extra params.
 */
package com.quaralia.sso.api;

import android.text.TextUtils;

import com.quaralia.core.net.NetUtil;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.sso.bean.SsoConfigBean;
import com.quaralia.sso.token.TokenManager;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Requests to the SSO server at the config's oauthresturl: login (password grant), token
 * (refresh grant with the stored refresh token), userInfo and logout. Extra params go along as
 * form fields.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    private static Call<ResponseBody> post(SsoConfigBean config, String path, Map<String, String> params, String... keyValues) {
        Map<String, String> fields = NetUtil.fields(keyValues);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Fixed fields win: an extra with the same name, such as grant_type, is dropped,
                // and extras with null values are skipped. Example: login extras {scope: x, lang:
                // null, tenant: t} add only tenant.
                if (param.getValue() != null && !fields.containsKey(param.getKey())) {
                    fields.put(param.getKey(), param.getValue());
                }
            }
        }
        return NetUtil.post(config.oauthresturl, path, fields);
    }

    public static Call<ResponseBody> createLoginCall(SsoConfigBean config, String account, String password, Map<String, String> params) {
        return post(config, "login", params, "grant_type", "password", "username", account, "password", password,
                "client_id", config.oauthclientid, "client_secret", config.oauthclientsecret, "scope", config.oauthscope);
    }

    public static Call<ResponseBody> createTokenCall(SsoConfigBean config, Map<String, String> params) {
        // Reads the refresh token from AccountManager's stored token each time a call is built.
        String refreshToken = AccountManager.getInstance().getToken().optString("refresh_token");
        return post(config, "token", params, "grant_type", "refresh_token", "refresh_token", refreshToken,
                "client_id", config.oauthclientid, "client_secret", config.oauthclientsecret, "scope", config.oauthscope);
    }

    /**
     * The signed-in user's info; null without a token.
     */
    public static Call<ResponseBody> createUserInfoCall() {
        // Only checks that an access token is present. The call sends no fields of its own and
        // takes its config from TokenManager rather than a parameter.
        if (TextUtils.isEmpty(AccountManager.getInstance().getToken().optString("access_token"))) {
            return null;
        }
        return post(TokenManager.getInstance().getConfig(), "userInfo", null);
    }

    public static Call<ResponseBody> createLogoutCall(SsoConfigBean config) {
        return post(config, "logout", null, "client_id", config.oauthclientid);
    }
}
