/*
 * Binds one web page to its native host: it sets up the WebView's clients, registers the
 * JavaScript bridge API classes, loads the page's start address and forwards host lifecycle,
 * activity-result, permission, segment-click and download callbacks to the page. Results flow to
 * JavaScript through a JsEventDispatcher, which shares the pendingResults map that putPageResult
 * and removePageResult edit. Page navigation history lives in the PageStackHolder built in
 * initWebView, and goBack reads and trims that history. The constructor must run first because it
 * wires the WebView, the dispatcher and the reload button. onDestroy releases everything and
 * leaves webView and pageStack null, so no other method should be called after it.
 */
package com.quaralia.ejs.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UrlUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.media.TakePhotoHelper;
import com.quaralia.core.util.file.ImageUtil;
import com.quaralia.core.util.sensor.ShakeHelper;
import com.quaralia.ejs.R;
import com.quaralia.ejs.api.AudioApi;
import com.quaralia.ejs.api.AuthApi;
import com.quaralia.ejs.api.CardApi;
import com.quaralia.ejs.api.DeviceApi;
import com.quaralia.ejs.api.EventApi;
import com.quaralia.ejs.api.IOApi;
import com.quaralia.ejs.api.NavigatorApi;
import com.quaralia.ejs.api.PageApi;
import com.quaralia.ejs.api.RuntimeApi;
import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.api.StreamApi;
import com.quaralia.ejs.api.UIApi;
import com.quaralia.ejs.api.UtilApi;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.jsbridge.JSBridgeAuth;
import com.quaralia.ejs.view.EJSPageHost;
import com.quaralia.ejs.view.webview.EJSWebChromeClient;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ejs.view.webview.EJSWebViewClient;
import com.quaralia.ejs.view.webview.PageStackHolder;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.segbar.ActionBarSeg;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面视图解析类
 *
 */
public class PageHandler implements ActionBarSeg.OnSegClickListener, DownloadListener {

    /**
     * Supplies the page control used for toasts, the context, the activity and the status page.
     */
    private EJSPageHost pageContainer;
    /**
     * Holds the page's URL history and the web view callback; it is shared by the WebViewClient
     * and the WebChromeClient, and goBack edits it.
     */
    private PageStackHolder pageStack;

    public EJSBean bean;
    public WebView webView;
    public JsEventDispatcher eventDispatcher;
    /**
     * Maps an awaited event name, or a port, to the JavaScript callback port; the same map
     * instance is handed to the dispatcher, so edits here are visible to it.
     */
    private HashMap<String, String> pendingResults = new HashMap<>();
    /**
     * Free-form values set by the bridge APIs; onActivityResult reads and clears the scan "need
     * result" flag here.
     */
    public HashMap<String, Object> extras = new HashMap<>();
    /**
     * Permission id most recently asked for; -1 until setCurrentPermission runs, and
     * onRequestPermissionsResult checks against it.
     */
    public int currentPermission = -1;

    private TakePhotoHelper takePhotoHelper;
    private JSBridgeAuth authBridge;

    public PageHandler(EJSPageHost pageContainer, EJSBean bean, EJSWebView webView) {
        this.pageContainer = pageContainer;
        this.bean = bean;
        this.webView = webView;
        // The dispatcher must exist before any callback fires, since every event path below goes
        // through it.
        eventDispatcher = new JsEventDispatcher(webView, pendingResults);
        takePhotoHelper = new TakePhotoHelper();
        authBridge = new JSBridgeAuth();
        initWebView();
        registerApis();
        // On the status page, the reload button reruns init, so an offline or error screen retries
        // the full start-up load, placeholders included.
        pageContainer.getPageControl().getStatusPage().setOnReloadClickListener(new View.OnClickListener() {//初始化重新加载按钮点击事件
            @Override
            public void onClick(View view) {
                init();
            }
        });
    }

    /**
     * Publishes each API class to JSBridge under its RegisterName so page scripts can call it;
     * registering the same name again depends on JSBridge's own handling.
     */
    private void registerApis() {
        // 授权系列 API
        JSBridge.register(AuthApi.RegisterName, AuthApi.class);
        // 设备信息 API
        JSBridge.register(DeviceApi.RegisterName, DeviceApi.class);
        // 事件侦听 API
        JSBridge.register(EventApi.RegisterName, EventApi.class);
        // 导航器 API
        JSBridge.register(NavigatorApi.RegisterName, NavigatorApi.class);
        // 页面管理 API
        JSBridge.register(PageApi.RegisterName, PageApi.class);
        // 运行时 API
        JSBridge.register(RuntimeApi.RegisterName, RuntimeApi.class);
        // 动态流 API
        JSBridge.register(StreamApi.RegisterName, StreamApi.class);
        // 用户界面 API
        JSBridge.register(UIApi.RegisterName, UIApi.class);
        // 实用工具 API
        JSBridge.register(UtilApi.RegisterName, UtilApi.class);
        // 本地存储 API
        JSBridge.register(StorageApi.RegisterName, StorageApi.class);
        // 多媒体音频 Api
        JSBridge.register(AudioApi.RegisterName, AudioApi.class);
        // 文件读写 API
        JSBridge.register(IOApi.RegisterName, IOApi.class);
        // Card API.
        JSBridge.register(CardApi.RegisterName, CardApi.class);
    }

    private void initWebView() {
        // 设置自定义的WebViewClient
        pageStack = new EjsWebViewClient(pageContainer);
        webView.setWebViewClient(new EJSWebViewClient(pageStack));
        webView.setWebChromeClient(new EJSWebChromeClient(pageStack));
        // Downloads are handled by onDownloadStart in this class.
        webView.setDownloadListener(this);
    }

    /**
     * 加载初始Url
     */
    public void init() {
        // With no bean or no URL, the user is told the data is bad and the host activity closes.
        if (bean == null || bean.pageUrl == null) {
            pageContainer.getPageControl().toast(//提示数据错误
                    pageContainer.getPageControl().getContext().getString(R.string.status_data_error));
            pageContainer.getPageControl().getActivity().finish();
        } else {
            // Anything that isn't an http, https or file URL is shown as plain text in an h2
            // heading; htmlEncode escapes it, so a value such as "<b>" appears literally instead
            // of being parsed as markup.
            if ((!bean.pageUrl.startsWith("http://") && !bean.pageUrl.startsWith("https://")
                    && !bean.pageUrl.startsWith("file://"))) {//非网址，直接显示文本
                String text = "<html><body><h2>" + TextUtils.htmlEncode(bean.pageUrl) + "</h2></body></html>";
                webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            } else if (DeviceUtil.getNetworkType(webView.getContext()) == -1 && (bean.pageUrl.startsWith("http://")
                    || bean.pageUrl.startsWith("https://"))) {
                pageContainer.getPageControl().getStatusPage().showStatus(0);
            } else {
                // User placeholders are filled first, then the result is passed through
                // UrlUtil.formatUrl.
                webView.loadUrl(UrlUtil.formatUrl(fillUrlPlaceholders(bean.pageUrl)));//加载地址
            }
        }
    }

    /**
     * 返回前一页面
     *
     * @param goLastWebPage 是否返回前一 WebPage
     */
    public void goBack(boolean goLastWebPage) {
        // The history list is edited in place, so removals below persist in the page stack.
        List<String> history = pageStack.getHistory();
        // With empty history, goLastWebPage true reloads the start page through init, and false
        // closes the activity.
        if (history.isEmpty()) {
            if (goLastWebPage) {
                init();
            } else {
                pageContainer.getPageControl().getActivity().finish();
            }
        } else if (goLastWebPage) {
            // Reloads the newest entry without removing it, so repeated calls keep reloading the
            // same page.
            webView.loadUrl(UrlUtil.formatUrl(history.get(history.size() - 1)));
        } else if (history.size() == 1) {
            // A single entry is the current page, so going back means leaving the activity.
            pageContainer.getPageControl().getActivity().finish();
        } else {
            // Example: history [A, B, C] loads B and leaves [A, B]; the entry for the page being
            // left is dropped before loading.
            String url = history.get(history.size() - 2);
            history.remove(history.size() - 1);
            webView.loadUrl(UrlUtil.formatUrl(url));
        }
    }

    public JSBridgeAuth getAuthBridge() {
        return this.authBridge;
    }

    public void setCurrentPermission(int permission) {
        this.currentPermission = permission;
    }

    /**
     * 添加需要等待处理的请求
     *
     * @param key  the event the page waits for
     * @param port the JS callback's port
     */
    public void putPageResult(String key, String port) {
        // A port that fails to parse becomes -1, which falls into the out-of-range branch.
        int portNumber = NumberUtil.parseInt(port, -1);
        // A valid port lies in 0..65535. Outside that range the entry is stored under the event
        // name.
        if (portNumber >= 1 << 16 || portNumber < 0) {
            pendingResults.put(key, port);
        } else {
            // OnPageResult entries are keyed by the port itself, so several pages awaiting results
            // can coexist; "4121" is stored as "4121"→"4121", while other events are stored by
            // name, and a repeat overwrites the earlier port.
            if ("OnPageResult".equals(key))
                pendingResults.put(port, port);
            else
                pendingResults.put(key, port);
        }
    }

    /**
     * 删除处理的请求
     *
     * @param key the event the page waits for
     */
    public void removePageResult(String key) {
        pendingResults.remove(key);
    }

    /**
     * 是否存在指定的请求
     *
     * @param key the event the page waits for
     */
    public boolean hasPageResult(String key) {
        return pendingResults.containsKey(key);
    }

    public TakePhotoHelper getTakePhotoHelper() {
        return takePhotoHelper;
    }

    /**
     * 在Activity onResume()调用
     */
    public void onResume() {
        // The JavaScript event is sent only when the page registered a listener, and before the
        // WebView resumes.
        if (eventDispatcher.hasListener("OnPageResume")) {
            eventDispatcher.onPageResume();
        }
        webView.onResume();
    }

    /**
     * 在Activity onPause()调用
     */
    public void onPause() {
        // The page hears about the pause before the WebView itself is paused.
        if (eventDispatcher.hasListener("OnPagePause")) {
            eventDispatcher.onPagePause();
        }
        webView.onPause();
    }

    /**
     * 页面将要销毁，释放资源
     */
    public void onDestroy() {
        // Stops shake sensing that a bridge API may have started, so it doesn't outlive the page.
        ShakeHelper.getInstance().stop();
        authBridge.unRegister();
        authBridge = null;
        // Cleans the handler's own WebView, then any WebView the page stack holds, before
        // releasing the stack's callback.
        if (webView != null) {
            cleanWebView(webView);
            webView = null;
        }
        if (pageStack.getPage().getWebView() != null) {
            cleanWebView(pageStack.getPage().getWebView());
        }
        if (pageStack != null) {
            pageStack.getWebViewCallback().release();
            pageStack = null;
        }
    }

    /**
     * Activity回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK builds and dispatches a result; the page stack callback below gets every
        // result whatever the code.
        if (resultCode == Activity.RESULT_OK) {
            Map<String, Object> mapResult = new HashMap<>();
            mapResult.put("resultCode", resultCode);

            // Scan results go to JavaScript only when the caller set the need-result flag to true;
            // otherwise the scanned text is opened. The flag is cleared afterwards either way.
            if (requestCode == ScanCaptureActivity.REQUEST_CODE
                    && eventDispatcher.hasListener("OnScanCode")) {// 二维码链接扫码结果
                String result = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
                mapResult.put("resultData", result == null ? "" : result);
                Object needResult = extras.get(UtilApi.PARAM_KEY_SCAN_NEEDRESULT);
                if (needResult != null && needResult.equals(true)) {
                    eventDispatcher.onScanCode(mapResult);
                } else {
                    handleScanResult(result);
                }
                extras.remove(UtilApi.PARAM_KEY_SCAN_NEEDRESULT);
            } else if ((requestCode == 666 || requestCode == 233)
                    && eventDispatcher.hasListener("OnChoosePic")) {// 本地照片获取多张结果
                List<String> imgs = data != null ? data.getStringArrayListExtra("SELECTED_PHOTOS") : null;
                mapResult.put("resultData", imgs == null ? "" : imgs);
                eventDispatcher.onChoosePic(mapResult);
            } else if (requestCode == REQUEST_CODE_MATISSE
                    && eventDispatcher.hasListener("OnChoosePic")) {// 知乎图片选择结果
                List<?> imgs = data != null ? Matisse.obtainPathResult(data) : null;
                mapResult.put("resultData", imgs == null ? "" : imgs);
                eventDispatcher.onChoosePic(mapResult);
            } else if (requestCode == REQUEST_CODE_PHOTO
                    && eventDispatcher.hasListener("OnChoosePic")) {// 本地照片获取单张结果
                // The photo path arrives asynchronously through the helper's callback, which then
                // completes the same result map.
                if (takePhotoHelper != null) {
                    takePhotoHelper.handleResult(new TakePhotoHelper.Callback() {
                        @Override
                        public void onResult(String path) {
                            mapResult.put("resultData", path);
                            eventDispatcher.onChoosePic(mapResult);
                        }
                    });
                }
            } else if (requestCode == REQUEST_CODE_FILE
                    && eventDispatcher.hasListener("OnChooseFile")) {// 本地选择文件结果
                String filePath = data == null ? "" : ImageUtil.getPath(
                        pageContainer.getPageControl().getContext(),
                        data);
                List<String> filePaths = new ArrayList<>();
                // A bracketed value is treated as a quoted list: ["a","b"] is cut to a","b, then
                // split on "," quotes into [a, b].
                if (filePath.startsWith("[") && filePath.endsWith("]")) {
                    filePaths.addAll(Arrays.asList(filePath.substring(2, filePath.length() - 2).split("\",\"")));
                    mapResult.put("resultData", filePaths);
                } else {
                    mapResult.put("resultData", filePath);
                }
                eventDispatcher.onChooseFile(mapResult);
            } else if (requestCode != 8193
                    && requestCode != 8194
                    && requestCode != 8195) {
                // 其他页面返回的 PageResult
                String jsonResult = data == null ? "" : data.getStringExtra("resultData");
                String groupData = data == null ? null : data.getStringExtra("groupData");
                String roomData = data == null ? null : data.getStringExtra("roomData");
                // resultData, groupData and roomData are turned into JSON objects or arrays when
                // they parse; group and room are added only when they are non-empty.
                mapResult.put("resultData", parseJsonResult(jsonResult));
                if (!TextUtils.isEmpty(groupData)) {
                    mapResult.put("groupData", parseJsonResult(groupData));
                }
                if (!TextUtils.isEmpty(roomData)) {
                    mapResult.put("roomData", parseJsonResult(roomData));
                }
                eventDispatcher.onPageResult(requestCode, mapResult);
            }
        }
        // Runs after the checks above, whatever the result code, so the stack's callback sees
        // every result.
        pageStack.getWebViewCallback().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty scan text is ignored. If the ccim plugin is on, it first gets the text as an
     * other-client login, and only when that call fails is the text opened as a page.
     */
    public void handleScanResult(final String result) {
        if (!TextUtils.isEmpty(result)) {
            if (AccountManager.getInstance().isPluginEnabled("ccim")) {
                Map<String, String> mapObj = new HashMap<>();
                mapObj.put("method", "goOtherClientLogin");
                mapObj.put("qrcoderesult", result);
                PluginClient.getInstance().invoke(pageContainer.getPageControl().getContext(), "ccim.provider.openNewPage", mapObj,
                        new ResponseCallback<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject result) {
                            }

                            @Override
                            public void onFailure(int error, @Nullable String msg, @Nullable JsonObject data) {
                                Map<String, String> mapObj = new HashMap<>();
                                mapObj.put("pageurl", result);
                                PageHandler.this.openNewPage(mapObj);
                            }
                        });
            } else {
                Map<String, String> mapObj = new HashMap<>();
                mapObj.put("pageurl", result);
                PageHandler.this.openNewPage(mapObj);
            }
        }
    }

    /**
     * Asks the ejs provider to open the page described by mapObj; a failure shows the provider's
     * message as a toast, and success does nothing more.
     */
    private void openNewPage(Map<String, String> mapObj) {
        final com.quaralia.ui.baseactivity.control.PageControl pageControl = pageContainer.getPageControl();
        PluginClient.getInstance().invoke(pageControl.getContext(), "ejs.provider.openNewPage", mapObj,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                    }

                    @Override
                    public void onFailure(int error, @Nullable String msg, @Nullable JsonObject data) {
                        pageControl.toast(msg);
                    }
                });
    }

    /**
     * Activity请求权限回调
     *
     * @param requestCode  requestCode
     * @param permissions  申请的权限列表
     * @param grantResults 申请的权限结果列表
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other request codes are ignored here.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            try {
                Map<String, Object> mapResult = new HashMap<>();
                // The answer depends on currentPermission, not on grantResults, so
                // setCurrentPermission must run before the request is made.
                if (PermissionUtil.hasPermission(pageContainer.getPageControl().getContext(), currentPermission)) {
                    //已授权
                    mapResult.put("resultData", "0");
                } else if (PermissionUtil.shouldShowRationale(pageContainer.getPageControl().getActivity(), currentPermission)) {
                    //未授权
                    mapResult.put("resultData", "1");
                } else {
                    //授权被禁止
                    mapResult.put("resultData", "2");
                }
                eventDispatcher.onPermissionResult(mapResult);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSegClick(int position) {
        // Tells the page the zero-based or one-based index exactly as the segment bar reports it.
        Map<String, Object> mapResult = new HashMap<>();
        mapResult.put("index", position);
        eventDispatcher.onSegmentClick(mapResult);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The download is handed to whatever app handles ACTION_VIEW for the URL; the user agent,
        // MIME type and length are not passed on.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        pageContainer.getPageControl().getActivity().startActivity(intent);
    }

    private String fillUrlPlaceholders(String url) {
        // Without user info the URL is returned unchanged, placeholders included. optString gives
        // "" for a missing key, so a token can become empty. Example: "p?id={loginid}" with
        // loginid "zs" gives "p?id=zs"; {username} takes the displayname field.
        if (AccountManager.getInstance().getUserInfo() != null) {
            url = url.replace("{userguid}",
                            AccountManager.getInstance().getUserInfo().optString("userguid"))
                    .replace("{username}",
                            AccountManager.getInstance().getUserInfo().optString("displayname"))
                    .replace("{loginid}",
                            AccountManager.getInstance().getUserInfo().optString("loginid"))
                    .replace("{ouname}",
                            AccountManager.getInstance().getUserInfo().optString("ouname"))
                    .replace("{ouguid}",
                            AccountManager.getInstance().getUserInfo().optString("ouguid"))
                    .replace("{headurl}",
                            AccountManager.getInstance().getPhotoUrl());
        }
        return url;
    }

    /**
     * 解析成 JSONObject和JSONArray
     *
     * @param result Json字符串
     * @return 对象
     */
    private Object parseJsonResult(String result) {
        // null passes through, so callers can tell "no data" from an empty string.
        if (result == null) {
            return result;
        }
        Object resultData = result;
        // Only a leading "{" or "[" triggers parsing, with no trimming. If parsing fails, the
        // original string is returned.
        try {
            if (result.startsWith("{")) {
                resultData = new JSONObject(result);
            } else if (result.startsWith("[")) {
                resultData = new JSONArray(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * 清除缓存
     *
     * @param webView WebView对象
     */
    private void cleanWebView(WebView webView) {
        // The view is detached from its parent before it is wiped so it is no longer drawn.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.clearCache(true);
        // Loading the blank page replaces the current document once its JavaScript has been turned
        // off.
        webView.loadUrl(BLANK_PAGE_URL);
        webView.removeAllViews();
        webView.destroyDrawingCache();
    }


    /**
     * Activity 请求码
     */
    @Deprecated
    public static int REQUEST_CODE_LEGACY = 4112;
    /**
     * Request codes for single photo, file choice, permission and Matisse selection;
     * onActivityResult and onRequestPermissionsResult match on these values.
     */
    public static int REQUEST_CODE_PHOTO = 4114;
    public static int REQUEST_CODE_FILE = 4115;
    public static int REQUEST_CODE_PERMISSION = 4116;

    public static int REQUEST_CODE_MATISSE = 4117;

    /**
     * Loaded into each WebView that cleanWebView wipes.
     */
    public static String BLANK_PAGE_URL = "about:blank";
}
