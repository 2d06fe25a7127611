/*
 * Gives pages a key-value store backed by CacheStorage. Every page key gets the "ejs_" prefix, so
 * page entries stay apart from other entries in that store. The read, write and remove handlers do
 * their CacheStorage work inside an AsyncTaskRunner Callable and answer through its TaskCallback.
 * getBusinessRestUrl answers on the calling thread from AccountManager. The collection handlers
 * only fail with a fixed message.
 */
package com.quaralia.ejs.api;

import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.JsonArrayUtil;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageHost;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class StorageApi implements IBridgeImpl {
    /**
     * Public, static and not final, so any code that reaches it can reassign the "storage" value.
     */
    public static String RegisterName = "storage";

    public static void getBusinessRestUrl(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        Map<String, Object> rtmap = new HashMap<>();
        // The result key is hyphenated, so pages must read it with bracket notation rather than as
        // a plain property name.
        rtmap.put("business-rest-url", AccountManager.getInstance().getBusinessRestUrl());
        callback.applySuccess(rtmap);
    }

    /**
     * Expects "key" to be a JSON array of names. Each name is read as "ejs_" plus the name and
     * returned under its bare name, so {"key":["token"]} reads "ejs_token" and returns {"token":
     * value}. When the key list is empty, the loop adds nothing and an empty map is returned.
     */
    public static void getItem(final EJSPageHost host, final WebView webView, final JSONObject data,
            final Callback callback) {
        new AsyncTaskRunner()
                .execute(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        String[] keys = JsonArrayUtil
                                .toStringArray(data.optJSONArray("key"), new String[0]);

                        Map<String, Object> rtmap = new HashMap<>();
                        for (String key : keys) {
                            rtmap.put(key, CacheStorage.get("ejs_" + key));
                        }
                        return rtmap;
                    }
                }, new TaskCallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        callback.applySuccess(response);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Stores every top-level key of the argument object, with each value converted to text by
     * optString. For example, {"a":1,"b":{"x":2}} stores "ejs_a" as "1" and "ejs_b" as "{"x":2}".
     * Unlike getItem and removeItem, there is no "key" array; the object itself holds the entries.
     */
    public static void setItem(final EJSPageHost host, final WebView webView, final JSONObject data,
            final Callback callback) {
        new AsyncTaskRunner()
                .execute(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = data.optString(key);
                            CacheStorage.put("ejs_" + key, value);
                        }
                        // The empty string carries no data; success is reported without a result
                        // map.
                        return "";
                    }
                }, new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        callback.applySuccess();
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Takes the same "key" array as getItem and removes each prefixed entry. A thrown error is
     * reported through applyFail as error.toString().
     */
    public static void removeItem(final EJSPageHost host, final WebView webView, final JSONObject data,
            final Callback callback) {
        new AsyncTaskRunner()
                .execute(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        String[] keys = JsonArrayUtil
                                .toStringArray(data.optJSONArray("key"), new String[0]);
                        for (String key : keys) {
                            CacheStorage.remove("ejs_" + key);
                        }
                        return "";
                    }
                }, new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        callback.applySuccess();
                    }

                    @Override
                    public void onError(Throwable error) {
                        callback.applyFail(error.toString());
                    }
                });
    }

    /**
     * This and the following collection handlers only fail with a fixed message and touch no
     * storage.
     */
    @Deprecated
    public static void getCollections(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        callback.applyFail("V3.2.0开始不再提供");
    }

    @Deprecated
    public static void saveCollections(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        callback.applyFail("V3.2.0开始不再提供");
    }

    @Deprecated
    public static void delCollection(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        callback.applyFail("V3.2.0开始不再提供");
    }

    @Deprecated
    public static void delAllCollections(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        callback.applyFail("V3.2.0开始不再提供");
    }

    @Deprecated
    public static void isCollection(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        callback.applyFail("V3.2.0开始不再提供");
    }
}
