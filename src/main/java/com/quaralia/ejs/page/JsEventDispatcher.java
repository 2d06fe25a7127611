package com.quaralia.ejs.page;

import com.quaralia.ejs.jsbridge.Callback;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the page's events to the JS ports registered for them (event name to port, kept by
 * PageHandler). The answer to one request (scan, picked pictures or file, page result,
 * permission) goes out once; the other events go to their port every time.
 */
public class JsEventDispatcher {
    private final WebView webView;
    private final HashMap<String, String> ports;

    /**
     * The map is kept, not copied, so ports registered through PageHandler are seen here.
     */
    public JsEventDispatcher(WebView webView, HashMap<String, String> pendingResults) {
        this.webView = webView;
        this.ports = pendingResults;
    }

    /**
     * True while a port is registered for key; a once-only key is gone after its answer.
     */
    public boolean hasListener(String key) {
        return ports.containsKey(key);
    }

    public void onPageRefresh() {
        send("OnPageRefresh", null, false);
    }

    public void onClickNbRight(int index) {
        send("OnClickNbRight", Collections.<String, Object>singletonMap("which", index), false);
    }

    public void onClickCardNbRight(int stage) {
        send("OnClickCardNbRight", Collections.<String, Object>singletonMap("stage", stage), false);
    }

    public void onClickNbLeft() {
        send("OnClickNbLeft", null, false);
    }

    public void onClickNbTitle(int index) {
        send("OnClickNbTitle", Collections.<String, Object>singletonMap("which", index), false);
    }

    public void onClickNbBack() {
        send("OnClickNbBack", null, false);
    }

    public void onSearch(Map<String, Object> data) {
        send("OnSearch", data, false);
    }

    public void onClickBack() {
        send("OnClickBack", null, false);
    }

    public void onNetChanged(Map<String, Object> data) {
        send("OnNetChanged", data, false);
    }

    public void onPageResume() {
        send("OnPageResume", null, false);
    }

    public void onPagePause() {
        send("OnPagePause", null, false);
    }

    public void onSegmentClick(Map<String, Object> data) {
        send("OnSegmentClick", data, false);
    }

    public void onScanCode(Map<String, Object> data) {
        send("OnScanCode", data, true);
    }

    public void onChoosePic(Map<String, Object> data) {
        send("OnChoosePic", data, true);
    }

    public void onChooseFile(Map<String, Object> data) {
        send("OnChooseFile", data, true);
    }

    /**
     * A result of a page started with requestCode (registered under that code).
     */
    public void onPageResult(int requestCode, Map<String, Object> data) {
        // The key is the request code as decimal text, so 1001 is looked up as "1001".
        send(String.valueOf(requestCode), data, true);
    }

    public void onPermissionResult(Map<String, Object> data) {
        send("OnRequestPermissions", data, true);
    }

    private void send(String key, Map<String, Object> data, boolean once) {
        // A once-only answer removes its port, so a second result finds none and is dropped. With
        // no port, nothing is sent.
        String port = once ? ports.remove(key) : ports.get(key);
        if (port != null) {
            new Callback(port, webView).applySuccess(data);
        }
    }
}
