/*
 * Keeps at most one pending file-choice callback, from either the single-Uri or the Uri-array web
 * view hook. It starts the picker from the fragment and answers that callback from the activity
 * result carrying REQUEST_CODE_CHOOSER. Each new request first answers any pending one with
 * nothing.
 */
package com.quaralia.ejs.page;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.ejs.view.EJSPageHost;
import com.quaralia.ejs.view.webview.WebViewCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Picks the files of a page's &lt;input type="file"&gt; with the system's file picker, started from
 * the page's fragment.
 */
class WebViewCallbackImpl implements WebViewCallback {
    /**
     * Results with any other request code are ignored by onActivityResult.
     */
    static final int REQUEST_CODE_CHOOSER = 4120;

    private final EJSPageHost page;
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filesCallback;

    WebViewCallbackImpl(EJSPageHost page) {
        this.page = page;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        // An earlier pending choice is answered with null first; without this it would be dropped
        // unanswered.
        release();
        fileCallback = callback;
        choose(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType));
    }

    @Override
    public void showFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        release();
        filesCallback = callback;
        choose(params.createIntent());
    }

    private void choose(Intent intent) {
        try {
            page.getPageControl().getFragment().startActivityForResult(intent, REQUEST_CODE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CHOOSER) {
            return;
        }
        if (fileCallback != null) {
            // The single-Uri hook gets null on a cancel or when no data came back.
            fileCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        }
        if (filesCallback != null) {
            filesCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        }
        // Both are cleared so a later result or release cannot answer them a second time.
        fileCallback = null;
        filesCallback = null;
    }

    @Override
    public void release() {
        onActivityResult(REQUEST_CODE_CHOOSER, Activity.RESULT_CANCELED, null);
    }
}
