package com.quaralia.app.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles a scanned code or a configured url for a native page, as the web page's PageHandler does:
 * with the IM module the code may be another client's login, otherwise it opens as a web page.
 */
public class QrCodeHandler {

    private PageControl pageControl;

    public QrCodeHandler(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void handleScanResult(final String result) {
        // Nothing to handle, or release() has already run; the call is dropped either way.
        if (TextUtils.isEmpty(result) || pageControl == null) {
            return;
        }
        // With the ccim plugin the code is first offered as another client's login. Only when that
        // call fails is it opened as a url, with the error shown.
        if (AccountManager.getInstance().isPluginEnabled("ccim")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "goOtherClientLogin");
            params.put("qrcoderesult", result);
            PluginClient.getInstance().invoke(pageControl.getContext(), "ccim.provider.openNewPage", params,
                    new ResponseCallback<JsonObject>() {
                        // A successful login hand-off needs nothing more here.
                        @Override
                        public void onResponse(@Nullable JsonObject data) {
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject data) {
                            handleUrl(result, true);
                        }
                    });
        } else {
            handleUrl(result, true);
        }
    }

    /**
     * Opens the url in a web page; showError toasts the reason when it cannot be opened.
     */
    public void handleUrl(String url, final boolean showError) {
        if (TextUtils.isEmpty(url) || pageControl == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", url);
        PluginClient.getInstance().invoke(pageControl.getContext(), "ejs.provider.openNewPage", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(@Nullable JsonObject data) {
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject data) {
                        // pageControl is checked again because release() may have run before the
                        // reply came.
                        if (showError && pageControl != null) {
                            pageControl.toast(message);
                        }
                    }
                });
    }

    /**
     * Call this when the page goes away, so late replies toast nothing and later calls return at
     * once.
     */
    public void release() {
        pageControl = null;
    }
}
