/*
 * Configures each WebView with JavaScript, DOM storage, app cache, zoom and an extended user
 * agent, and keeps horizontal drags from being taken over by scrolling parents. Every constructor
 * runs initSettings after the superclass is built.
 */
package com.quaralia.ejs.view.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class EJSWebView extends WebView {
    /**
     * Touch position of the last ACTION_DOWN, truncated to whole pixels, used as the origin for
     * move deltas.
     */
    int downX;
    int downY;
    /**
     * Field initializers run after the superclass constructor returns, so settings is ready before
     * each constructor calls initSettings.
     */
    WebSettings settings = getSettings();

    public EJSWebView(Context context) {
        super(context, null);
        initSettings();
    }

    public EJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public EJSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public void initSettings() {
        String ua = settings.getUserAgentString();//获取默认的userAgent
        // Appends to the default agent string rather than replacing it, so pages can still detect
        // the underlying browser as well as this container.
        settings.setUserAgentString(ua + " EpointEJS/M7_3.2.9.b");  //添加自己的UA
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // The app cache is kept in the application's private cache directory.
        String appCachePath = this.getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A cancelled gesture hands interception back to the parent.
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the down point, not the previous move: for a drag from
                // (100,100) to (130,110), moveX 30 beats moveY 10 and the parent is told not to
                // intercept.
                int moveX = (int) (event.getX() - downX);
                int moveY = (int) (event.getY() - downY);
                // 横向滑动时不让父控件拦截事件
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // The event is always passed on, so scrolling and clicks still reach the WebView.
        return super.onTouchEvent(event);
    }
}
