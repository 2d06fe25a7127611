/*
 * Forwards the web view's loading, interception and error events to one PageStackHolder. The
 * holder decides what happens; this class adds only the base client's calls for page start and
 * finish.
 */
package com.quaralia.ejs.view.webview;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Hands the web view's page events to the page's {@link PageStackHolder}, which loads URLs itself.
 */
public class EJSWebViewClient extends WebViewClient {
    private final PageStackHolder holder;

    public EJSWebViewClient(PageStackHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        holder.shouldOverrideUrlLoading(view, url);
        // Always true, so the web view never navigates on its own; the holder must load the URL or
        // the link does nothing.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The base client runs before the holder, both here and on page finish.
        super.onPageStarted(view, url, favicon);
        holder.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        holder.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The holder's response is returned as is; a null one lets the web view load the request
        // normally.
        return holder.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        holder.onReceivedError(view, failingUrl, errorCode, description);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        holder.onReceivedSslError(view, handler, error);
    }
}
