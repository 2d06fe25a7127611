package com.quaralia.ejs.jsbridge;

import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers one bridge call (its port) in the page. The answer is {"code":1|0,"msg":...,"result":...}
 * (1 success, 0 failure); it goes to the function the call named in "callbackFunc", else to
 * JSBridge._handleMessageFromNative({"responseId":port,"responseData":answer}). It runs on the UI
 * thread, so any thread may answer.
 */
public class Callback {
    private final String port;
    private final WebView webView;

    public Callback(String port, WebView webView) {
        this.port = port;
        this.webView = webView;
    }

    public String getPort() {
        return port;
    }

    public void applySuccess() {
        applySuccess(null);
    }

    public void applySuccess(Object result) {
        apply(1, "", result);
    }

    public void applyFail(String msg) {
        apply(0, msg, null);
    }

    /**
     * Tells the page that loading failUrl failed.
     */
    public void applyNativeError(String failUrl, String description) {
        Map<String, Object> result = new HashMap<>();
        result.put("failUrl", failUrl);
        apply(0, description, result);
    }

    /**
     * A null msg is sent as "" and a null result as {}; wrap turns maps and collections into JSON.
     */
    private void apply(int code, String msg, Object result) {
        final String js;
        try {
            JSONObject answer = new JSONObject().put("code", code).put("msg", msg == null ? "" : msg)
                    .put("result", result == null ? new JSONObject() : JSONObject.wrap(result));
            String func = JSBridgeAuth.getPortCallBackFunc(port);
            // Port "12" with no callbackFunc gives
            // javascript:JSBridge._handleMessageFromNative({"responseId":"12","responseData":{"code":1,"msg":"","result":{}}}).
            js = "javascript:" + (TextUtils.isEmpty(func)
                    ? "JSBridge._handleMessageFromNative(" + new JSONObject().put("responseId", port).put("responseData", answer) + ")"
                    : func + "(" + answer + ")");
        } catch (JSONException e) {
            // If the answer cannot be built, the page is never called back.
            e.printStackTrace();
            return;
        }
        // loadUrl runs on the web view's thread; callers such as OkHttp callbacks may run on
        // others.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
