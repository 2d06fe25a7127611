package com.quaralia.ejs.api;

import android.text.TextUtils;

import com.quaralia.core.util.common.AccountManager;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.jsbridge.JSBridgeAuth;
import com.quaralia.ejs.view.EJSPageHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Page events and API auth. A page listens to an event by registering its callback under the
 * event's name: OnClickBack, OnClickNbBack, OnClickNbLeft, OnClickNbTitle, OnClickNbRight,
 * OnClickCardNbRight, OnSearch, OnSegmentClick, OnPageRefresh, OnPageResume, OnPagePause,
 * OnNetChanged.
 */
public class EventApi implements IBridgeImpl {
    public static String RegisterName = "event";

    /**
     * Opens the APIs to a page outside the allowed domains when auth is on: the page proves itself
     * with the app's key (which runtime.getAppKey does not give out then).
     */
    public static void config(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        JSBridgeAuth auth = host.getController().getAuthBridge();
        // A mismatch turns auth off, so a failed retry also revokes an earlier success.
        if (!TextUtils.equals(config.optString("appKey"), AccountManager.getInstance().getAppKey())) {
            auth.setAuthSuccess(false);
            callback.applyFail("鉴权失败");
            return;
        }
        // The page's url is stored as the one auth was granted to, before success is set.
        auth.setRegisterUrl(host.getBean().pageUrl);
        auth.setAuthSuccess(true);
        callback.applySuccess();
    }

    /**
     * The callback gets the event named "key" each time it happens (no answer before that).
     */
    public static void registerEvent(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        String key = config.optString("key");
        if (TextUtils.isEmpty(key)) {
            callback.applyFail("key不能为空");
            return;
        }
        // No answer is sent here; the port is kept so each later event can answer through it.
        host.getController().putPageResult(key, callback.getPort());
    }

    public static void unRegisterEvent(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        // Removing an unknown or empty key still answers success.
        host.getController().removePageResult(config.optString("key"));
        callback.applySuccess();
    }

    public static void isRegisterEvent(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        boolean registered = host.getController().hasPageResult(config.optString("key"));
        // The flag is sent as 1 or 0, not as a boolean.
        callback.applySuccess(Collections.singletonMap("isRegister", registered ? 1 : 0));
    }
}
