/*
 * Drives an EJSWebLoader opened through the ejs.provider openNewPage call and plays the web view's
 * side by hand. started() fires page start and finish, prompt() feeds a JSBridge message to
 * onJsPrompt, and answer() waits for the javascript: callback URL the loader loads back into the
 * view. Each test starts from the page that openPage() opened and checks history, bridge replies,
 * error status, fragment restore and intent data.
 */
package com.quaralia.ejs.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.net.Answer;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.control.StatusControl;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page opened through the plugin path, its history, and bridge calls made with prompt().
 * Under Robolectric the web view loads and runs nothing, so the tests play the web view's part.
 */
@RunWith(RobolectricTestRunner.class)
public class EJSWebLoaderTest {
    /**
     * PAGE and NEXT share a host, so navigation between them is an in-app history step.
     */
    private static final String PAGE = "https://pages.test/app/index.html";
    private static final String NEXT = "https://pages.test/app/detail.html";

    private ActivityController<EJSWebLoader> controller;
    private EJSWebLoader loader;
    private EJSWebView webView;

    @Before
    public void openPage() {
        // A null code means openNewPage succeeded; that call only starts an activity, captured on
        // the next line.
        assertNull(Answer.invoke("ejs.provider.openNewPage", "pageurl", PAGE).code);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The loader is built from the exact intent the plugin produced, so its extras are what a
        // real launch would carry.
        controller = Robolectric.buildActivity(EJSWebLoader.class, intent).setup();
        loader = controller.get();
        // Work posted to the main looper during setup has to run before the fragment's web view
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // Every test works through this EJSWebView and its clients.
        webView = loader.webFragment.getWebView();
    }

    @Test
    public void pageLoadsItsUrlAndBackWalksItsHistoryThenCloses() {
        // The loader's first load is the pageurl given to openNewPage.
        assertEquals(PAGE, lastUrl());
        WebViewClient client = webView.getWebViewClient();
        // The page has to be reported as started and finished before it counts as a history entry.
        started(client, PAGE);
        // true means the loader takes over the navigation and loads NEXT itself, which the
        // following assert confirms.
        assertTrue(client.shouldOverrideUrlLoading(webView, NEXT));
        assertEquals(NEXT, lastUrl());
        started(client, NEXT);

        // With two entries, back returns to PAGE instead of closing the activity.
        loader.onBackPressed();
        assertEquals(PAGE, lastUrl());
        // PAGE is reported loaded again so the history is back to one entry before the second back
        // press.
        started(client, PAGE);
        assertFalse(loader.isFinishing());

        // With only one entry left, back finishes the activity.
        loader.onBackPressed();
        assertTrue(loader.isFinishing());
    }

    @Test
    public void storageSetItemThenGetItemAnswersTheStoredValue() throws Exception {
        // Uri.encode keeps the "&" and the non-ASCII "ö" from breaking the query part of the
        // bridge URL; "11" after the colon is the port the answer is matched by.
        prompt("JSBridge://storage:11/setItem?" + Uri.encode("{\"city\":\"Lund & Malmö\"}"));
        assertEquals(1, answer("11").getInt("code"));

        // getItem takes a JSON array of keys and answers an object that maps each key to its
        // stored value.
        prompt("JSBridge://storage:12/getItem?" + Uri.encode("{\"key\":[\"city\"]}"));
        JSONObject answer = answer("12");
        assertEquals(1, answer.getInt("code"));
        assertEquals("Lund & Malmö", answer.getJSONObject("result").getString("city"));
    }

    @Test
    public void unregisteredApiAnswersTheFailCallback() throws Exception {
        // Even an unknown module gets a non-empty prompt return, and its failure comes back
        // through the callback URL.
        assertNotEquals("", prompt("JSBridge://weather:21/today?{}"));
        JSONObject answer = answer("21");
        // Code 0 marks failure, and the message names the module that is not registered.
        assertEquals(0, answer.getInt("code"));
        assertTrue(answer.getString("msg").contains("weather"));

        // storage is registered, but dropAll is not one of its methods, and no parameter part is
        // given at all.
        assertNotEquals("", prompt("JSBridge://storage:22/dropAll"));
        assertEquals(0, answer("22").getInt("code"));
    }

    @Test
    public void failedMainUrlShowsTheErrorStatusAndSubResourceErrorsDoNot() {
        // The status page belongs to the web fragment's PageControl, not to the activity's.
        StatusControl status = loader.webFragment.getPageControl().getStatusPage();
        WebViewClient client = webView.getWebViewClient();
        started(client, PAGE);

        // An error for a sub-resource such as logo.png must not cover the page with the status
        // view.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://pages.test/app/logo.png");
        assertEquals(View.GONE, status.getStatusView().getVisibility());

        // The same error for the main URL shows the status page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        assertEquals(View.VISIBLE, status.getStatusView().getVisibility());
        String[] texts = loader.getResources().getStringArray(R.array.frm_status_texts);
        TextView text = (TextView) status.getStatusView().findViewById(R.id.frm_status_text);
        // The text must equal the fourth entry of frm_status_texts.
        assertEquals(texts[3], text.getText().toString());
        // After a main-URL error the view is sent to about:blank, which hides the failed page
        // under the status view.
        assertEquals("about:blank", lastUrl());
    }

    @Test
    public void createQrCodeChecksTheSizeAndReturnsAnImage() throws Exception {
        // Size 100 is rejected with code 0, while 300 below is accepted.
        prompt("JSBridge://util:31/createQRCode?" + Uri.encode("{\"qrCodeStr\":\"hello\",\"size\":100}"));
        assertEquals(0, answer("31").getInt("code"));

        prompt("JSBridge://util:32/createQRCode?" + Uri.encode("{\"qrCodeStr\":\"hello\",\"size\":300}"));
        JSONObject answer = answer("32");
        assertEquals(1, answer.getInt("code"));
        String img = answer.getJSONObject("result").getString("img");
        // The image comes back as a JPEG data URL with a non-empty base64 body.
        assertTrue(img.startsWith("data:image/jpeg;base64,"));
        assertTrue(img.length() > "data:image/jpeg;base64,".length());
    }

    @Test
    public void recreatedLoaderKeepsTheOnePageTheSystemRestored() {
        // recreate() destroys and rebuilds the activity with saved state, and the system restores
        // the web fragment.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = new ArrayList<>();
        // Only fragments placed in baseContent count; any others the activity holds are ignored.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.baseContent) {
                pages.add(fragment);
            }
        }
        // Exactly one page must be in baseContent, and it must be the new activity's webFragment;
        // a second page added on top of the restored one fails here.
        assertEquals(Collections.singletonList(controller.get().webFragment), pages);
    }

    @Test
    public void openUrlAndPlayVideoOpenTheAddressAsGivenAndAnswerThePage() throws Exception {
        // openUrl starts an activity whose data is the given URL.
        prompt("JSBridge://runtime:41/openUrl?" + Uri.encode("{\"url\":\"https://pages.test/doc.pdf\"}"));
        assertEquals(1, answer("41").getInt("code"));
        assertEquals("https://pages.test/doc.pdf", shadowOf(loader).getNextStartedActivity().getDataString());

        // The query holds "&" and a percent-escape, so any decoding or re-encoding on the way
        // changes the string.
        String video = "https://media.test/v.mp4?id=7&name=%E5%91%A8";
        prompt("JSBridge://util:42/playVideo?" + Uri.encode("{\"videoUrl\":\"" + video + "\"}"));
        assertEquals(1, answer("42").getInt("code"));
        // The URL must reach the intent exactly as the page sent it.
        assertEquals(video, shadowOf(loader).getNextStartedActivity().getDataString());
    }

    @Test
    public void localImageThatFailsToLoadEndsItsStream() throws Exception {
        InputStream image = webView.getWebViewClient()
                .shouldInterceptRequest(webView, "http://localhost/file/nowhere/missing.png").getData();
        // The read runs on another thread, so a stream that never ends cannot block the test
        // thread.
        Future<Integer> read = Executors.newSingleThreadExecutor().submit(() -> image.read());
        Answer.until(read::isDone);
        // -1 is end of stream, so the failed image closes its stream instead of leaving the reader
        // waiting.
        assertEquals(-1, (int) read.get());
    }

    /**
     * Reports a load of url as both started and finished, as the web view would.
     */
    private void started(WebViewClient client, String url) {
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    private String lastUrl() {
        // The underlying android.webkit.WebView's shadow records the last URL passed to loadUrl,
        // including the javascript: callbacks.
        return shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
    }

    /**
     * Makes the page's prompt() call and returns what prompt() gives the page.
     */
    private String prompt(String message) {
        // A one-element array lets the JsPromptResult below hand its value out of the anonymous
        // class.
        final String[] value = {null};
        // confirm(String) carries prompt()'s return value and plain confirm() means "", so the
        // result stays null only if neither is called.
        webView.getWebChromeClient().onJsPrompt(webView, PAGE, message, "", new JsPromptResult() {
            @Override
            public void confirm(String result) {
                value[0] = result;
            }

            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
                value[0] = "";
            }
        });
        return value[0];
    }

    /**
     * The answer the page got for the port (waiting for APIs that answer from another thread).
     */
    private JSONObject answer(String port) throws Exception {
        String prefix = "javascript:JSBridge._handleMessageFromNative(";
        // The wait ends when the latest load is the callback for this port, which also covers APIs
        // that answer from a background thread.
        Answer.until(() -> lastUrl().startsWith(prefix + "{\"responseId\":\"" + port + "\""));
        String url = lastUrl();
        // For javascript:JSBridge._handleMessageFromNative({...}), the prefix and the closing ")"
        // are cut off, leaving the JSON whose responseData is returned.
        return new JSONObject(url.substring(prefix.length(), url.length() - 1)).getJSONObject("responseData");
    }
}
