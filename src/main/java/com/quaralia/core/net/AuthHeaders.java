package com.quaralia.core.net;

import android.text.TextUtils;

import com.quaralia.core.util.common.AccountManager;

/**
 * The Authorization header NetUtil's client puts on every request.
 */
public final class AuthHeaders {

    private AuthHeaders() {
    }

    /**
     * "Bearer " + the current access token; "" when there is none.
     */
    public static String getAuthorization() {
        String token = AccountManager.getInstance().getToken().optString("access_token");
        return TextUtils.isEmpty(token) ? "" : "Bearer " + token;
    }
}
