/*
 * Starts one of the app's own activities by class name for a bridge call and answers whether the
 * start worked.
 */
package com.quaralia.ejs.api;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opening the app's own screens.
 */
public class PageApi implements IBridgeImpl {
    public static String RegisterName = "page";

    /**
     * Starts the activity named by className; the other parameters go along as string extras.
     */
    public static void openLocal(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        Intent intent = new Intent().setClassName(host.getPageControl().getContext(), config.optString("className"));
        // Every key, className included, is copied as a string extra. Non-string values arrive as
        // their optString text, so 5 becomes "5".
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            intent.putExtra(key, config.optString(key));
        }
        try {
            host.getPageControl().getActivity().startActivity(intent);
            callback.applySuccess();
        } catch (ActivityNotFoundException e) {
            callback.applyFail(e.toString());
        }
    }
}
