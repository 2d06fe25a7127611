package com.quaralia.ejs.jsbridge;

/**
 * Marks a class whose public static methods (receiver, WebView, JSONObject, Callback) pages can
 * call through the bridge.
 */
public interface IBridgeImpl {
}
