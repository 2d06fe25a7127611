/*
 * Connects WebView page events to the page stack holder and turns JavaScript prompt calls into a
 * bridge to Java. File chooser requests, load progress and titles are forwarded to the holder,
 * while geolocation, alert and confirm requests are answered through app dialogs. A prompt's
 * message first goes through handleBridgeMessage, which can rebuild a long payload from pieces
 * saved in CacheStorage. It is then handed to the page controller's auth bridge, and the string
 * that bridge returns becomes the prompt's result in the page.
 */
package com.quaralia.ejs.view.webview;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.ejs.page.PageHandler;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EJSWebChromeClient extends WebChromeClient {

    /**
     * Supplies the page, its WebView and controller, and the callbacks this client forwards to; it
     * is set once in the constructor.
     */
    private PageStackHolder holder;
    /**
     * Created on first use in handleBridgeMessage and reused for later background cleanups.
     */
    private AsyncTaskRunner taskRunner;

    public EJSWebChromeClient(PageStackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Older file-chooser entry point, delegated like onShowFileChooser so both paths end in
        // the holder's WebView callback.
        holder.getWebViewCallback().openFileChooser(uploadMsg, acceptType, capture);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // android 5.0以上
        holder.getWebViewCallback().showFileChooser(webView, filePathCallback, fileChooserParams);
        // Returning true tells the WebView that the chooser is handled here, so the holder's
        // callback is then responsible for invoking filePathCallback.
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        holder.onProgressChanged(webView, progress);
    }

    /**
     * Asks the user through a two-button dialog: allow grants the origin and deny refuses it, and
     * the third argument false means the decision is not retained, so the prompt can appear again.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        //用户确认后设置定位的权限为true(网页定位)
        DialogHelper.showDialog(holder.getPage().getWebView().getContext(), null, origin + " 请求获取您的位置信息", false, "允许", "拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, true, false);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // The URL is read from the WebView at the moment the title arrives rather than being
        // passed in.
        holder.onReceivedTitle(webView.getUrl(), title);
    }

    /**
     * Acts as the JavaScript-to-Java channel: the prompt message is the call, and the string given
     * to result.confirm is what prompt() returns in the page.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // Rebuilds split long payloads before the bridge sees them; other messages pass through
        // unchanged.
        final String data = handleBridgeMessage(message);
        if (holder.getPage().getController().getAuthBridge() != null) {
            String retValue = holder.getPage().getController().getAuthBridge().callJava(holder.getPage(), data);
            result.confirm(retValue);
        } else {
            // Without an auth bridge the page is sent to the blank page and the prompt is
            // confirmed with no value, so the script is not left waiting.
            holder.getPage().getWebView().loadUrl(PageHandler.BLANK_PAGE_URL);
            result.confirm();
        }
        // Returning true keeps the WebView from showing its own prompt dialog in both branches.
        return true;
    }

    /**
     * Shows the alert text in an app dialog; returning true keeps the WebView from showing its
     * own.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        DialogHelper.showDialog(view.getContext(), null, message, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        result.cancel();
        return true;
    }

    /**
     * Maps the dialog's two buttons to confirm and cancel, which the page's confirm() call sees as
     * true and false.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        DialogHelper.showDialog(view.getContext(), null, message, false, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        return true;
    }

    /**
     * A message with the long-string prefix carries, after 'veryLongString?', a JSON map whose
     * storageKey list names pieces saved earlier in CacheStorage under 'ejs_' plus each key. For
     * example a tail of {"storageKey":["a","b"]} yields the value at ejs_a followed by the value
     * at ejs_b, joined in list order. Removal of those pieces is queued on a background thread
     * after the string is built. A map without storageKey, or any exception while parsing or
     * reading, returns the original message unchanged.
     */
    private String handleBridgeMessage(String data) {
        // Too long JSBridge Method
        if (data.startsWith("EpointJSBridge://veryLongString")) {
            try {
                // Takes everything after the first 'veryLongString?' occurrence as the JSON text.
                String realData = data.substring(data.indexOf("veryLongString?") + "veryLongString?".length());
                Map<String, List<String>> map = new Gson().fromJson(realData, new TypeToken<Map<String, List<String>>>() {
                }.getType());
                if (map.containsKey("storageKey")) {
                    StringBuilder stringBuilder = new StringBuilder();
                    final List<String> list = map.get("storageKey");
                    for (String item : list) {
                        String itemKey = "ejs_" + item;
                        String itemValue = CacheStorage.get(itemKey);
                        stringBuilder.append(itemValue);
                    }
                    if (taskRunner == null) {
                        taskRunner = new AsyncTaskRunner();
                    }
                    // 读取后在后台清除缓存的分段数据
                    taskRunner.execute(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (String item : list) {
                                String itemKey = "ejs_" + item;
                                CacheStorage.remove(itemKey);
                            }
                            return null;
                        }
                    }, null);
                    return stringBuilder.toString();
                } else {
                    return data;
                }
            } catch (Exception e) {
                return data;
            }
        } else {
            return data;
        }
    }
}
