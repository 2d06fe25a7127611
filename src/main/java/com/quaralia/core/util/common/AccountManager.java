package com.quaralia.core.util.common;

import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.plugin.client.PluginClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account: user info, token, login flag, platform settings and the modules present.
 * The modules present are PluginClient's providers and the app key is a string resource; the rest,
 * but for the photo urls, is kept in CacheStorage.
 */
public final class AccountManager {

    private static final String KEY_USER_INFO = "key_userInfo";
    /** Shared with TokenManager, which caches the token under the same name. */
    private static final String KEY_TOKEN = "key_userToken";
    private static final String KEY_LOGGED_IN = "key_isLogin";
    private static final String KEY_PLATFORM_URL = "key_accountPlatformUrl";
    private static final String KEY_PLATFORM_VERSION = "key_PlatformVersion";
    // init commonparams, cached by InitPresenter
    private static final String KEY_BUSINESS_REST_URL = "business-rest-url";
    private static final String KEY_ALLOW_DOMAINS = "allow-domains";
    private static final String KEY_AUTH_MODE = "auth-mode";
    private static final String KEY_PLATFORM_CONFIG = "platform-config";
    private static final String KEY_SECURITY_PARAM = "security-param";

    /**
     * Built lazily on first use. The constructor reads CacheStorage, so AppContext must be ready
     * before then.
     */
    private static AccountManager instance;

    private JSONObject userInfo;
    private final Map<String, String> photoUrls = new HashMap<>();
    private String businessRestUrl;
    private String[] allowDomains;
    private String authMode;
    private JSONObject platformConfig;
    private SecurityParam securityParam;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountManager() {
        // Empty or unparsable cached info becomes an empty object, so getUserId gives "" instead
        // of throwing.
        userInfo = parse(CacheStorage.get(KEY_USER_INFO));
        loadCommonParams();
    }

    /**
     * Never returns null: null, "" or bad JSON gives an empty object.
     */
    private static JSONObject parse(String json) {
        try {
            return TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Reads back the init commonparams that InitPresenter has just cached.
     */
    public void loadCommonParams() {
        businessRestUrl = CacheStorage.get(KEY_BUSINESS_REST_URL);
        String domains = CacheStorage.get(KEY_ALLOW_DOMAINS);
        // For example, "a.com,b.com" gives ["a.com", "b.com"]. Parts are not trimmed, so ", b.com"
        // keeps its space. An empty value gives an empty array, not [""].
        allowDomains = TextUtils.isEmpty(domains) ? new String[0] : domains.split(",");
        authMode = CacheStorage.get(KEY_AUTH_MODE);
        platformConfig = parse(CacheStorage.get(KEY_PLATFORM_CONFIG));
        JSONObject security = parse(CacheStorage.get(KEY_SECURITY_PARAM));
        // A missing type reads as 0 and missing keys as an empty array.
        securityParam = new SecurityParam(security.optInt("type"),
                JsonArrayUtil.toStringArray(security.optJSONArray("keys"), new String[0]));
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String json) {
        // JSON that cannot be parsed is stored as "{}".
        userInfo = parse(json);
        CacheStorage.put(KEY_USER_INFO, userInfo.toString());
    }

    public String getUserId() {
        return userInfo.optString("userguid");
    }

    /**
     * Whether a module is present: its provider is registered. "a|b" means any of them.
     */
    public boolean isPluginEnabled(String name) {
        // "a|b" checks "a.provider", then "b.provider".
        for (String module : name.split("\\|")) {
            if (PluginClient.getInstance().getProviders().containsKey(module + ".provider")) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoggedIn() {
        // Anything but "1", a missing key included, reads as logged out.
        return "1".equals(CacheStorage.get(KEY_LOGGED_IN));
    }

    public void setLoggedIn(boolean loggedIn) {
        CacheStorage.put(KEY_LOGGED_IN, loggedIn ? "1" : "0");
    }

    public JSONObject getToken() {
        // Parsed anew on each call, so changes to the returned object are not stored.
        return parse(CacheStorage.get(KEY_TOKEN));
    }

    /**
     * Keeps the token; null clears it.
     */
    public void setToken(JSONObject token) {
        if (token == null) {
            CacheStorage.remove(KEY_TOKEN);
        } else {
            CacheStorage.put(KEY_TOKEN, token.toString());
        }
    }

    /**
     * "cookie" or "token": how web pages are signed in.
     */
    public String getAuthMode() {
        return authMode;
    }

    /**
     * The platform REST address; the string resource platform_url unless one was set.
     */
    public String getPlatformUrl() {
        String url = CacheStorage.get(KEY_PLATFORM_URL);
        // An empty value counts as unset.
        return TextUtils.isEmpty(url) ? AppContext.getContext().getString(R.string.platform_url) : url;
    }

    /**
     * Sets the platform REST address; "" goes back to the default.
     */
    public void setPlatformUrl(String url) {
        CacheStorage.put(KEY_PLATFORM_URL, url);
    }

    public String getAppKey() {
        return AppContext.getContext().getString(R.string.app_key);
    }

    public String getPlatformVersion() {
        return CacheStorage.get(KEY_PLATFORM_VERSION);
    }

    public void setPlatformVersion(String version) {
        CacheStorage.put(KEY_PLATFORM_VERSION, version);
    }

    public JSONObject getPlatformConfig() {
        return platformConfig;
    }

    public String getBusinessRestUrl() {
        return businessRestUrl;
    }

    public String[] getAllowDomains() {
        return allowDomains;
    }

    public SecurityParam getSecurityParam() {
        return securityParam;
    }

    /**
     * The signed-in user's photo address.
     */
    public String getPhotoUrl() {
        return resolvePhotoUrl(userInfo.optString("photourl"));
    }

    /**
     * Photo addresses of other users by sequence id.
     */
    public Map<String, String> getPhotoUrls() {
        // This is the live map. It is kept in memory only, so it is empty again after the process
        // restarts.
        return photoUrls;
    }

    public void savePhotoUrl(String sequenceId, String url) {
        photoUrls.put(sequenceId, url);
    }

    /**
     * Makes a photo address the server gave relative to the platform absolute.
     */
    public String resolvePhotoUrl(String url) {
        // null and "" give "". An address with a scheme is returned unchanged.
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url == null ? "" : url;
        }
        try {
            return new URL(new URL(getPlatformUrl()), url).toString();
        } catch (MalformedURLException e) {
            // When the platform address cannot be parsed, the relative address is returned as is.
            return url;
        }
    }

    /**
     * Ends the session: the token goes and the user is no longer logged in.
     */
    public void clearSession() {
        // The user info stays; clearLocalData drops it.
        setToken(null);
        setLoggedIn(false);
    }

    /**
     * Drops the user's data kept on the device.
     */
    public void clearLocalData() {
        // Set to an empty object, not null, so the getters keep working.
        userInfo = new JSONObject();
        CacheStorage.remove(KEY_USER_INFO);
        photoUrls.clear();
    }
}
