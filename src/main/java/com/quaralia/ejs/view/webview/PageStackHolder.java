package com.quaralia.ejs.view.webview;

import android.graphics.Bitmap;

import com.quaralia.ejs.view.EJSPageHost;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * A page's web view events and its own URL history, which the web view clients hand to it.
 */
public interface PageStackHolder {

    EJSPageHost getPage();

    WebViewCallback getWebViewCallback();

    /**
     * The page's URLs, last one on top; the live list.
     */
    List<String> getHistory();

    /**
     * progress runs from 0 to 100.
     */
    void onProgressChanged(WebView view, int progress);

    void onReceivedTitle(String url, String title);

    /**
     * Returning null lets the web view load the URL normally.
     */
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * Loads the URL itself (or hands it to the phone, SMS or login).
     */
    void shouldOverrideUrlLoading(WebView view, String url);

    /**
     * The order differs from WebViewClient's: failUrl comes before errorCode.
     */
    void onReceivedError(WebView view, String failUrl, int errorCode, String description);

    /**
     * The holder must call proceed or cancel on handler, or the load stays waiting.
     */
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
