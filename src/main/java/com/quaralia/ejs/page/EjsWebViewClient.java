/*
 * Handles web view events for one EJS page. Localhost image URLs are served through ImageLoader
 * and a pipe. Page start adds to history, updates the exit button, shows a loading animation and
 * starts a 20 s load timeout; page finish or a main-page error stops them. Progress is driven by
 * real values plus simulated ticks on a Handler. Links are routed by scheme: tel and sms go to the
 * phone, and SSO login or authorize URLs get a token refresh or session cookies before reload. The
 * history, timer, oauthUrl and ssoBaseUrl fields are shared state across these callbacks.
 */
package com.quaralia.ejs.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.UrlUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.file.ImageUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.EJSPageHost;
import com.quaralia.ejs.view.webview.PageStackHolder;
import com.quaralia.ejs.view.webview.WebViewCallback;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.control.NavBarControl;
import com.quaralia.ui.component.phone.PhoneUtil;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EjsWebViewClient implements PageStackHolder {
    private EJSPageHost page;
    /**
     * Matched as case-insensitive suffixes of the whole URL, so "a.PNG" matches but "a.png?v=1"
     * does not.
     */
    private String[] imageExtensions = {
            ".bmp", ".dib", ".gif", ".jfif", ".jpe", ".jpeg", ".jpg", ".png", ".tif", ".tiff"
    };
    /**
     * Filled only by addHistory from onPageStarted; more than one entry shows the exit button.
     */
    private List<String> history = new ArrayList<>();
    private WebViewCallback webViewCallback;
    /**
     * Non-null only while a load timeout is pending; its identity tells a posted timeout whether
     * it is still current.
     */
    private Timer loadTimer;// 加载计时器
    private ImageView loadingImage;
    /**
     * Milliseconds, so the timeout is 20000 ms = 20 s.
     */
    private int loadTimeout = 20 * 1000;
    /**
     * Stays empty unless the sso plugin is enabled, and an empty value turns off every SSO branch
     * in shouldOverrideUrlLoading and addHistory.
     */
    private String ssoBaseUrl = "";
    /**
     * The last SSO authorize URL seen, reloaded after a token refresh in place of the page URL.
     */
    private String oauthUrl = "";
    private String jsessionCookie = "";
    private String sidCookie = "";
    private Context context;

    /**
     * Builds ssoBaseUrl once and may set session cookies for the page URL before any load starts.
     */
    EjsWebViewClient(EJSPageHost page) {
        this.page = page;
        this.webViewCallback = new WebViewCallbackImpl(page);
        context = page.getPageControl().getActivity().getApplicationContext();
        if (AccountManager.getInstance().isPluginEnabled("sso")) {
            ssoBaseUrl = CacheStorage.get("oauth-rest-url");
            if (ssoBaseUrl.endsWith("rest/")) {
                ssoBaseUrl = ssoBaseUrl.substring(0, ssoBaseUrl.length() - "rest/".length());
            } else if (ssoBaseUrl.endsWith("rest")) {
                ssoBaseUrl = ssoBaseUrl.substring(0, ssoBaseUrl.length() - "rest".length());
            }
        }

        String oauthRestPath = CacheStorage.get("oauth-rest-path");
        // Cookies are set up front only in cookie auth mode with an oauth-rest-path configured and
        // a page bean present.
        if (TextUtils.equals("cookie", AccountManager.getInstance().getAuthMode()) && page.getBean() != null && !TextUtils.isEmpty(oauthRestPath)) {
            syncCookie(page.getBean().pageUrl);
        }

    }

    @Override
    public EJSPageHost getPage() {
        return page;
    }

    @Override
    public WebViewCallback getWebViewCallback() {
        return webViewCallback;
    }

    public boolean isImageUrl(String url) {
        for (String ext : this.imageExtensions) {
            if (url.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Only localhost image URLs are intercepted; returning null lets the web view fetch
        // everything else itself.
        if (isImageUrl(url) && url.startsWith("http://localhost/")) {
            try {
                String realUrl = url.replace("http://localhost/", "");
                if (realUrl.startsWith("file/")) {
                    realUrl = realUrl.replace("file/", "file:///");
                } else if (realUrl.startsWith("assets/")) {
                    realUrl = realUrl.replace("assets/", "assets://");
                }
                // The input end is handed to the web view at once, while the image bytes are
                // written later from the loader callback.
                final PipedOutputStream out = new PipedOutputStream();
                final PipedInputStream in = new PipedInputStream(out);
                ImageLoader.getInstance().loadImage(realUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            try {
                                out.write(ImageUtil.bitmapToBytes(loadedImage));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Completion delegates to the cancel handler so the pipe is closed on
                        // success as well.
                        onLoadingCancelled(imageUri, loadedView);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                        onLoadingCancelled(imageUri, loadedView);
                    }

                    // The web view reads the image until the pipe is closed, so every end closes it.
                    @Override
                    public void onLoadingCancelled(String imageUri, View loadedView) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Declared as PNG whatever the source extension, since the bytes come from
                // ImageUtil.bitmapToBytes.
                return new WebResourceResponse("image/png", "UTF-8", in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The blank page loaded after errors or timeouts must not touch visibility, the timer or
        // the animation.
        if (PageHandler.BLANK_PAGE_URL.equals(url)) {
            return;
        }

        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        // 取消加载超时的计时
        cancelLoadTimeout();

        setLoadingVisible(false);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (PageHandler.BLANK_PAGE_URL.equals(url)) {
            return;
        }
        if (page.getPageControl() != null) {
            page.getPageControl().getStatusPage().hideStatus();
        }

        // 添加到history中
        addHistory(url);
        // 更新退出按钮
        updateExitButton();
        // 启动加载超时计时
        this.startLoadTimeout(webView);
        // 显示加载动画
        setLoadingVisible(true);
    }

    @Override
    public void onReceivedTitle(String currentUrl, String title) {
        try {
            String host = Uri.parse(currentUrl).getHost();
            if (currentUrl != null && !PageHandler.BLANK_PAGE_URL.equals(currentUrl) && (!TextUtils.equals(currentUrl, title)) && (host == null || !title.startsWith(host))) {
                // A URL containing ejs_pagetitle keeps whatever title the page set before.
                if (!currentUrl.contains("ejs_pagetitle") && !TextUtils.isEmpty(title)) {
                    this.page.getPageControl().setTitle(title);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (progress < 100) {
            this.page.getProgressBar().setVisibility(View.VISIBLE);
        }
        // Drops pending simulated ticks so only one chain of them runs, restarted by this real
        // value.
        progressHandler.removeCallbacksAndMessages(null);
        updateProgress(progress);
    }

    @Override
    public void shouldOverrideUrlLoading(final WebView webView, final String url) {
        if (url.startsWith("tel:")) {
            // Strips the four-character scheme, e.g. "tel:123" gives "123"; the same holds for
            // "sms:".
            String phoneNumber = url.substring(4);
            PhoneUtil.callPhone(webView.getContext(), phoneNumber);
            return;
        } else if (url.startsWith("sms:")) {
            String phoneNumber = url.substring(4);
            DeviceUtil.sendSms(webView.getContext(), phoneNumber, null);
            return;
        } else if (!"".equals(ssoBaseUrl) && url.startsWith(ssoBaseUrl + "login/oauth2login")) {
            Map<String, String> data = new HashMap<>();
            data.put("method", "refreshToken");
            data.put("isautologout", "0");
            data.put("isforce", "1");
            PluginClient.getInstance().invoke(context, "sso.provider.serverOperation", data, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    if (TextUtils.isEmpty(oauthUrl)) {
                        webView.loadUrl(UrlUtil.formatUrl(syncCookie(page.getBean().pageUrl)));
                    } else {
                        webView.loadUrl(UrlUtil.formatUrl(syncCookie(oauthUrl)));
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorData) {
                    // Status 1 is shown when the refresh fails, and the login page is never
                    // loaded.
                    page.getPageControl().getStatusPage().showStatus(1);
                }
            });
            return;
        }
        String target = url;
        // Authorize requests are remembered for the login path above and rewritten by syncCookie
        // to carry the session id.
        if (!"".equals(ssoBaseUrl) && url.startsWith(ssoBaseUrl + "rest/oauth2/authorize")) {
            this.oauthUrl = url;
            target = syncCookie(url);
        }
        // Only http and https targets are reloaded by hand; other schemes are ignored.
        if (target.startsWith("http://") || target.startsWith("https://")) {
            webView.loadUrl(UrlUtil.formatUrl(target));
        } // 其它url不处理
    }

    @Override
    public void onReceivedError(WebView webView, String failUrl, int errorCode, String description) {
        // A missing favicon is not treated as a page failure.
        if (failUrl.endsWith("favicon.ico") && errorCode == 404) {
            return;
        }

        page.getProgressBar().setProgress(0);

        if (page != null && page.getPageControl() != null) {
            page.getPageControl().hideLoading();
        }

        // Every other error is passed to the page through Callback with the error code and failing
        // URL.
        Callback callback = new Callback(String.valueOf(errorCode), page.getWebView());
        callback.applyNativeError(failUrl, description);

        // Only a failure of the main page URL, with or without a trailing slash, shows status 3
        // and swaps in the blank page; sub-resource errors just stop the timeout.
        if (Uri.decode(failUrl).equals(page.getBean().pageUrl) || Uri.decode(failUrl).equals(page.getBean().pageUrl + "/")) {
            page.getPageControl().getStatusPage().showStatus(3);
            setLoadingVisible(false);
            webView.loadUrl(PageHandler.BLANK_PAGE_URL);
        }
        // 取消加载超时的计时
        cancelLoadTimeout();
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels the request rather than proceeding.
        handler.cancel();
    }

    @Override
    public List<String> getHistory() {
        return this.history;
    }

    /**
     * The animated 37x36 dp indicator is created once, centered in llContent, and is used only
     * when the page has a card view.
     */
    private void setLoadingVisible(boolean visible) {
        if (page.getCardView() == null) {
            return;
        }

        if (page.getPageControl() == null) {
            return;
        }

        if (loadingImage == null) {
            loadingImage = new ImageView(context);
            loadingImage.setImageResource(R.drawable.frm_loading_first);
            loadingImage.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 37.0F), DensityUtil.dp2px(context, 36.0F));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout parent = (RelativeLayout) page.getPageControl().findViewById(R.id.llContent);
            parent.addView(loadingImage, params);
        }

        // Assumes frm_loading_first is an AnimationDrawable; start and stop follow the visibility.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (loadingImage != null && animationDrawable != null) {
            if (visible) {
                loadingImage.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                animationDrawable.stop();
                loadingImage.setVisibility(View.GONE);
            }
        }
    }

    private void addHistory(String url) {
        if (TextUtils.isEmpty(url) || PageHandler.BLANK_PAGE_URL.equals(url)) {
            return;
        }
        // 不将sso登录地址以及附带sessionid的url加入history
        if (!TextUtils.isEmpty(ssoBaseUrl) && url.startsWith(ssoBaseUrl) || url.contains(";jsessionid=")) {
            return;
        }
        if (history.isEmpty() || !this.stripSessionParams(url).startsWith(history.get(history.size() - 1))) {
            if (TextUtils.equals("token", AccountManager.getInstance().getAuthMode()) && history.size() > 0
                    && stripQuery(url).startsWith(stripQuery(history.get(history.size() - 1)))) {
                return;
            }
            history.add(url);
        }

    }


    /**
     * A close-tagged exit button is shown once history has more than one entry and neither nav
     * button is visible; it is hidden again at one entry or fewer.
     */
    private void updateExitButton() {
        if (page != null && page.getPageControl() != null && page.getPageControl().getNbBar() != null) {
            NavBarControl.ViewHolder navItems = page.getPageControl().getNbBar().getViewHolder();
            if (navItems != null && navItems.exitButton != null && navItems.backButton != null) {
                if (history.size() > 1) {
                    if (!navItems.exitButton.isShown() && !navItems.backButton.isShown()) {
                        navItems.exitButton.setTag("close");
                        navItems.exitButton.setVisibility(View.VISIBLE);
                        // 默认设置退出按钮为关闭按钮
                        navItems.exitButton.setImageResource(R.mipmap.img_exit_nav_btn);
                    }
                } else if (navItems.exitButton.isShown()) {
                    navItems.exitButton.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Runs only for pages without a card view; progress -1 marks a simulated tick. Trace: real 40
     * on a bar at 10 sets 13, then ticks add 2 every 100 ms up to 90, add 1 through 96, then stop.
     * Real 100 or more, when above the bar, resets and hides it.
     */
    private void updateProgress(int progress) {
        if (page.getCardView() == null) {
            ProgressBar progressBar = page.getProgressBar();
            int currentProgress = progressBar.getProgress();
            // 真实加载完成直接加载progress
            if (progress != -1 && progress > currentProgress) {
                // Reached with real progress only, so a simulated tick never hides the bar.
                if (progress >= 100) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                // 设置进度小于95，防止进度条测试完毕，实际页面没有加载完毕
                if (progress < 95) {
                    currentProgress += 3;
                    progressBar.setProgress(currentProgress);
                }
            } else {
                // 防止手机加载速度极快，进度条跳动的不明显
                if (currentProgress >= 90 && currentProgress <= 95) {
                    currentProgress += 1;
                    progressBar.setProgress(currentProgress);
                } else if (currentProgress >= 90) {
                    // 接近加载完成的情况不再发送消息
                    return;
                } else {
                    currentProgress += 2;
                    progressBar.setProgress(currentProgress);
                }
            }

            // Each call that has not returned early schedules the next tick, forming a chain until
            // the bar reaches 96 or real progress resets it.
            Message msg = progressHandler.obtainMessage();
            msg.arg1 = -1;// 模拟的进度，不是真实进度
            // 延迟速度加1不要过快，模拟手机正常加载状态
            progressHandler.sendMessageDelayed(msg, 100L);
        }
    }

    /**
     * Bound to the looper of the thread that builds this client, so ticks run there.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            updateProgress(message.arg1);
        }
    };

    /**
     * 开启加载超时的计时器，在规定的时间内若网页未加载完成，则显示错误页
     */
    private void startLoadTimeout(final View view) {
        // Any earlier timer is dropped so only the latest load can time out.
        cancelLoadTimeout();
        if (loadTimer == null) {
            loadTimer = new Timer();
        }
        // Captured so the posted runnable can tell whether this timer is still current.
        final Timer timer = loadTimer;
        // The period argument of 1 ms is never reached: the task cancels itself on its first run,
        // so the timeout fires once after loadTimeout (20000 ms = 20 s). Only the UI thread ends
        // the timer, and a page that finished or a newer load has cancelled it first.
        loadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                // 设置页面的错误，在UI线程中执行
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // A timeout posted just before a cancel or a newer load sees a different
                        // or null loadTimer and does nothing.
                        if (loadTimer != timer) {
                            return;
                        }
                        cancelLoadTimeout();
                        if (page.getPageControl() != null) {
                            page.getPageControl().hideLoading();
                        }
                        // Passing 100 hides and resets the progress bar when the bar is below 100.
                        updateProgress(100);
                        // 加载一个空白页
                        ((WebView) view).loadUrl(PageHandler.BLANK_PAGE_URL);
                        setLoadingVisible(false);
                        // 网络加载错误提示，错误页
                        page.getPageControl().getStatusPage().showStatus(2);
                    }
                });
            }
        }, loadTimeout, 1);
    }

    /**
     * 取消加载超时的计时器
     */
    private void cancelLoadTimeout() {
        // Nulling the field after cancel and purge is what makes pending timeout runnables stale.
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer.purge();
            loadTimer = null;
        }
    }

    /**
     * In cookie auth mode, sets JSESSIONID and sid cookies for the URL from the account's
     * jsessionid and may rewrite authorize URLs; otherwise it returns the URL unchanged.
     */
    private String syncCookie(String url) {
        String target = url;
        if (!TextUtils.isEmpty(url) && TextUtils.equals("cookie", AccountManager.getInstance().getAuthMode())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }
            String jsessionid = AccountManager.getInstance().getUserInfo().optString("jsessionid");
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String oauthRestPath = CacheStorage.get("oauth-rest-path");
            if (TextUtils.isEmpty(oauthRestPath)) {
                jsessionCookie = "JSESSIONID=" + jsessionid;
                sidCookie = "sid=" + jsessionid;
            } else {
                // Normalizes the cookie path, e.g. "oauth/rest" becomes "/oauth/rest/".
                if (!oauthRestPath.startsWith("/")) {
                    oauthRestPath = "/" + oauthRestPath;
                }
                if (!oauthRestPath.endsWith("/")) {
                    oauthRestPath = oauthRestPath + "/";
                }
                jsessionCookie = "JSESSIONID=" + jsessionid + ";" + "Path=" + oauthRestPath;
                sidCookie = "sid=" + jsessionid + ";" + "Path=" + oauthRestPath;
            }

            cookieManager.setCookie(url, jsessionCookie);
            cookieManager.setCookie(url, sidCookie);

            // Cookies are persisted with flush on Lollipop and later, and with CookieSyncManager
            // before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(AppContext.getInstance());
                CookieSyncManager.getInstance().sync();
            }

            if (url.contains("authorize")) {
                target = url.replace("authorize", "authorize;jsessionid=" + jsessionid) + "&sid=" + jsessionid;
            }
        }
        return target;
    }

    private String stripSessionParams(String url) {
        int semi = 0, question = 0;
        if (url.contains(";")) {
            semi = url.indexOf(";");
        }
        if (url.contains("?")) {
            question = url.indexOf("?");
        }
        if (semi != 0 && question != 0 && semi < question) {
            url = url.substring(0, semi) + url.substring(question, url.length());
        }
        return url;
    }

    private String stripQuery(String url) {
        int question = 0;
        if (url.contains("?")) {
            question = url.indexOf("?");
        }
        if (question != 0) {
            url = url.substring(0, question);
        }
        return url;
    }


}
