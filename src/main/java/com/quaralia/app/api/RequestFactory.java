package com.quaralia.app.api;

import android.text.TextUtils;

import com.quaralia.core.net.NetUtil;
import com.quaralia.core.util.common.AccountManager;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Requests to the platform REST server (AccountManager's platform URL), each signed with the
 * app key. A builder answers null when no request can be made.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    /**
     * keyValues are read in key, value pairs, in the order given.
     */
    private static Call<ResponseBody> post(String path, String... keyValues) {
        // The platform URL is read on each call, so a changed platform applies to the next
        // request.
        return NetUtil.post(AccountManager.getInstance().getPlatformUrl(), path, NetUtil.fields(keyValues));
    }

    private static String appKey() {
        return AccountManager.getInstance().getAppKey();
    }

    /**
     * The init call; its reply holds the commonparams and entermenuparams.
     */
    public static Call<ResponseBody> createInitRequest() {
        // The app key is also read per call, so each request carries the current one.
        return post("init", "appkey", appKey());
    }

    public static Call<ResponseBody> createAppRequest(String appCode) {
        return post("app", "appkey", appKey(), "appcode", appCode);
    }

    /**
     * Checks the signed-in user with the platform; null without a user.
     */
    public static Call<ResponseBody> createUserRequest(String loginid, String userguid, String displayname) {
        // Callers must handle the null: no request is made without a login id.
        if (TextUtils.isEmpty(loginid)) {
            return null;
        }
        return post("user", "appkey", appKey(), "loginid", loginid, "userguid", userguid, "displayname", displayname);
    }

    /**
     * Checks a login with the platform.
     */
    public static Call<ResponseBody> createShareRequest(String username, String password, String type) {
        return post("share", "appkey", appKey(), "username", username, "password", password, "type", type);
    }

    /**
     * Asks for the newest app version; the reply says whether it is newer than this one.
     */
    public static Call<ResponseBody> createCheckRequest(String version) {
        return post("check", "appkey", appKey(), "version", version);
    }
}
