/*
 * Bridge actions that turn the page's pull-to-refresh on or off, recolour it and end a running
 * refresh, all through the EJSPageHost.
 */
package com.quaralia.ejs.api;

import android.graphics.Color;
import android.text.TextUtils;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * The page's pull-to-refresh; a pull fires the OnPageRefresh event.
 */
public class UIApi implements IBridgeImpl {
    public static String RegisterName = "ui";

    /**
     * isEnable "1" turns pull-to-refresh on; color (e.g. "#2E8AE6") colours its spinner.
     */
    public static void pullToRefresh(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        // A missing isEnable counts as "1", so only an explicit other value such as "0" disables
        // it.
        host.setRefreshEnabled("1".equals(config.optString("isEnable", "1")));
        String color = config.optString("color");
        if (!TextUtils.isEmpty(color)) {
            host.setRefreshColor(Color.parseColor(color));
        }
        callback.applySuccess();
    }

    public static void stopPullToRefresh(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        // Only the running refresh indicator stops; the on or off state set by pullToRefresh stays
        // as it is.
        host.setRefreshing(false);
        callback.applySuccess();
    }
}
