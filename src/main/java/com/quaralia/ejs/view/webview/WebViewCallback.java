package com.quaralia.ejs.view.webview;

import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * What a page's web view needs from the screen: picking files for an &lt;input type="file"&gt;.
 */
public interface WebViewCallback {

    /**
     * A single-file choice; acceptType may be empty.
     */
    void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture);

    /**
     * A choice of one or more files; the answer is an array.
     */
    void showFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);

    /**
     * Gets every activity result of the page; results of other requests are ignored.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Answers a pending file choice with nothing.
     */
    void release();
}
