/*
 * A fragment that hosts one EJS H5 page and acts as the EJSPageHost through which PageHandler
 * reaches the web view, bean and nav bar. Pages are made with newInstance or newCardInstance,
 * which put the bean and the resolved page style into arguments. onActivityCreated then sets the
 * layout and reads the bean, and initContent applies URL parameters, finds the views, rearranges
 * them for card mode, builds the PageHandler and theme, and calls controller.init last. Nav-bar
 * taps, search, lifecycle, permission and activity results are passed on to the controller or its
 * eventDispatcher. In card mode the right nav button switches the web view between its normal and
 * full heights.
 */
package com.quaralia.ejs.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.page.PageHandler;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.SpeechNbBar;
import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.ui.baseactivity.control.ThemeControl;
import com.quaralia.ui.baseactivity.control.ThemeManager;
import com.quaralia.ui.widget.cardview.CardViewController;

import java.util.HashMap;
import java.util.Map;

/**
 * fragment容器，用于展示H5原生内容
 */

public class EJSPageFragment extends FrmBaseFragment implements EJSPageHost {
    /**
     * Null when R.id.wv is missing or not an EJSWebView; initContent then stops early and
     * controller is never created.
     */
    private EJSWebView webView;

    private PageHandler controller;
    /**
     * 顶栏主题、顶栏控制器
     */
    private ThemeControl themeControl;

    private ProgressBar progressBar;

    private EJSBean bean;

    /**
     * A non-null value switches the fragment to the card layout and card events. It is kept only
     * in this field, not in the arguments.
     */
    public CardViewController cardView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Collapsed web view height in card mode, applied as a layout height.
     */
    private int normalHeight;

    /**
     * Expanded height in card mode; EJSCardView.showPage passes WRAP_CONTENT.
     */
    private int fullHeight;

    /**
     * 新页面容器初始化
     */
    public static EJSPageFragment newInstance(EJSBean bean) {
        EJSPageFragment fragment = new EJSPageFragment();
        final Bundle arguments = new Bundle();
        arguments.putSerializable("bean", bean);

        int pageStyle = bean.pageStyle;
        Uri uri = Uri.parse(bean.pageUrl);
        if (uri != null) {
            String paramStyle = uri.getQueryParameter("ejs_pagestyle");
            if (!TextUtils.isEmpty(paramStyle)) {
                pageStyle = NumberUtil.parseInt(paramStyle, pageStyle);
            }
        }
        arguments.putInt("pageStyle", pageStyle);
        fragment.setArguments(arguments);

        return fragment;
    }

    public static EJSPageFragment newCardInstance(EJSBean bean, int normalHeight, int fullHeight, CardViewController cardView) {
        EJSPageFragment fragment = newInstance(bean);
        fragment.cardView = cardView;
        fragment.normalHeight = normalHeight;
        fragment.fullHeight = fullHeight;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.ejs_fragment);
        // The bean must be read before initContent, because applyUrlParams and the PageHandler use
        // it.
        bean = (EJSBean) getArguments().getSerializable("bean");

        initContent();
    }

    /**
     * 控件初始化及 controller初始化
     */
    protected void initContent() {
        // Runs before the views are looked up; it needs only the bean and pageControl.
        applyUrlParams();

        progressBar = (ProgressBar) findViewById(R.id.pb);
        try {
            webView = (EJSWebView) findViewById(R.id.wv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (webView == null) {
            return;
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh stays off until the page calls setRefreshEnabled. The listener reads
        // controller when it fires, so it works even though the controller is created further
        // down.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                controller.eventDispatcher.onPageRefresh();
            }
        });

        //设置卡片布局样式
        if (cardView != null) {
            // The web view must leave the refresh layout first, because a view can have only one
            // parent and addView would otherwise throw. In card mode the web view is therefore not
            // wrapped by pull-to-refresh.
            refreshLayout.removeAllViews();
            RelativeLayout llContent = (RelativeLayout) findViewById(R.id.llContent);
            llContent.setMinimumHeight(normalHeight);

            ViewGroup.LayoutParams lp = webView.getLayoutParams();
            lp.height = normalHeight;
            webView.setLayoutParams(lp);

            llContent.addView(webView);
        }

        // Built only after the web view is in its final parent and size.
        controller = new PageHandler(this, bean, webView);

        // No theme is applied for a speech nav bar, and getThemeControl then returns null.
        if (pageControl != null && !(pageControl.getNbBar() instanceof SpeechNbBar)) {
            themeControl = new ThemeControl(pageControl);
            themeControl.apply();
        }

        // Starts the page last, after the views, controller and theme are all in place.
        controller.init();
    }

    @Override
    public CardViewController getCardView() {
        return cardView;
    }

    @Override
    public PageControl getPageControl() {
        return pageControl;
    }


    @Override
    public PageHandler getController() {
        return controller;
    }

    @Override
    public EJSWebView getWebView() {
        return webView;
    }

    @Override
    public ThemeControl getThemeControl() {
        return themeControl;
    }


    @Override
    public EJSBean getBean() {
        return bean;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void setRefreshEnabled(boolean refreshEnabled) {
        refreshLayout.setEnabled(refreshEnabled);
    }

    @Override
    public void setRefreshColor(int color) {
        refreshLayout.setColorSchemeColors(color);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //将activity回调传给controller层
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only PageHandler's own request code goes to the controller; other codes go to the base
        // class.
        if (requestCode == PageHandler.REQUEST_CODE_PERMISSION && controller != null) {
            controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * 页面处于前台时
     */
    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onResume();
        }
    }

    /**
     * 页面处于后台时
     */
    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // The web view's children are cleared before the base class tears down the view hierarchy.
        if (this.webView != null) {
            this.webView.removeAllViews();
        }
        super.onDestroyView();
    }

    /**
     * fragment容器销毁时
     */
    @Override
    public void onDestroy() {
        // The controller is told to shut down before the base class runs. Both references are
        // dropped afterwards so the fragment holds neither.
        if (controller != null) {
            controller.onDestroy();
        }
        super.onDestroy();
        if (pageControl != null) {
            pageControl = null;
        }
        if (controller != null) {
            controller = null;
        }
    }

    /**
     * 容器右侧按钮事件
     */
    @Override
    public void onNbRight(View rightView, int stage) {
        super.onNbRight(rightView, stage);

        if (cardView != null) {
            // Stage 1 expands the card to fullHeight and any other stage collapses it.
            // newCardInstance sets fullHeight to its fullHeight argument, the content's height
            // (WRAP_CONTENT) when opened via showPage.
            if (stage == 1) {
                ViewGroup.LayoutParams lp = webView.getLayoutParams();
                lp.height = fullHeight;
                webView.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = webView.getLayoutParams();
                lp.height = normalHeight;
                webView.setLayoutParams(lp);
            }
            // Card pages get the card variant of the event, with the same stage that decided the
            // height.
            controller.eventDispatcher.onClickCardNbRight(stage);
        } else {
            controller.eventDispatcher.onClickNbRight(stage);
        }
    }


    /**
     * 容器左侧按钮事件
     */
    @Override
    public void onNbLeft(View leftView) {
        super.onNbLeft(leftView);
        // A left view tagged "close" calls the base class's onNbBack directly, skipping this
        // class's override. The page is then closed without being asked first.
        if (leftView.getTag() != null && "close".equals(leftView.getTag().toString())) {
            super.onNbBack();
        } else {
            controller.eventDispatcher.onClickNbLeft();
        }
    }

    /**
     * 容器标题栏点击事件
     */
    @Override
    public void onNbTitle(View titleView) {
        super.onNbTitle(titleView);
        controller.eventDispatcher.onClickNbTitle(0);
    }

    /**
     * 容器自带返回按钮事件
     */
    @Override
    public void onNbBack() {
        // If the page listens for "OnClickNbBack", it decides what happens; otherwise the
        // controller goes back with false.
        if (controller.eventDispatcher.hasListener("OnClickNbBack")) {
            controller.eventDispatcher.onClickNbBack();
        } else {
            controller.goBack(false);
        }
    }

    /**
     * 容器关闭搜索框事件
     */
    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        // Closing the search box is reported as a search for an empty keyword.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("keyword", "");
        controller.eventDispatcher.onSearch(data);
    }

    /**
     * 对输入的关键字进行搜索事件
     */
    @Override
    public void onNbSearch(String keyword) {
        super.onNbSearch(keyword);
        //防止转义字符导致搜索非法
        keyword = keyword.replace("\\", "\\\\").replace("'", "\\'");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("keyword", keyword);
        controller.eventDispatcher.onSearch(data);
    }

    /**
     * 处理特殊url参数
     */
    public void applyUrlParams() {
        if (bean.pageUrl == null) {
            return;
        }
        Uri uri = Uri.parse(bean.pageUrl);
        if (pageControl == null || uri == null || pageControl.getNbBar() == null) {
            return;
        }
        String toolbarBgcolor = uri.getQueryParameter("ejs_nav_bgcolor");
        String navLine = uri.getQueryParameter("ejs_nav_line");
        if (!TextUtils.isEmpty(toolbarBgcolor)) {
            // Quotes are stripped and only 6 or 8 characters are accepted, e.g. "ff3366" or
            // "80ff3366". Text such as "#ff3366", with 7 characters, leaves the theme unchanged.
            toolbarBgcolor = toolbarBgcolor.replace("\"", "");
            int bgColorLen = toolbarBgcolor.length();
            if (bgColorLen == 6 || bgColorLen == 8) {

                // The new theme copies the current theme's images and is identified by the page
                // URL.
                ThemeBean oldTheme = ThemeManager.getInstance().getTheme();
                ThemeBean targetTheme = new ThemeBean();
                targetTheme.otherImage = oldTheme.otherImage;
                targetTheme.otherImage2 = oldTheme.otherImage2;
                targetTheme.themeId = bean.pageUrl;
                targetTheme.topbarBackground = "#" + toolbarBgcolor;
                // A dark background gets white icons and text and light status-bar text. A light
                // one keeps the current theme's icon and text colours with dark status-bar text.
                if (isDarkColor(toolbarBgcolor)) {
                    targetTheme.topbarBackImage = R.mipmap.img_back_nav_btn_white;
                    targetTheme.topbarButtonTextColor = R.color.white;
                    targetTheme.topbarTitleTextColor = R.color.white;
                    pageControl.setStatusBarFontDark(false);
                } else {
                    targetTheme.topbarBackImage = oldTheme.topbarBackImage;
                    targetTheme.topbarButtonTextColor = oldTheme.topbarButtonTextColor;
                    targetTheme.topbarTitleTextColor = oldTheme.topbarTitleTextColor;
                    pageControl.setStatusBarFontDark(true);
                }
                pageControl.getNbBar().setTheme(targetTheme);
            }
        }

        String showSpeech = uri.getQueryParameter("ejs_show_speech");
        // Only "1" triggers it, and only when the speech plugin is enabled and the nav bar is a
        // SpeechNbBar. The button is then clicked once after 200 ms.
        if (TextUtils.equals("1", showSpeech)) {
            boolean speechEnabled = AccountManager.getInstance().isPluginEnabled("speech");
            if (speechEnabled && pageControl.getNbBar() instanceof SpeechNbBar) {
                // 延迟触发一次语音按钮
                ((SpeechNbBar) pageControl.getNbBar()).speechButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // View.callOnClick needs API level 15 or higher; on older devices nothing
                        // is clicked.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            ((SpeechNbBar) pageControl.getNbBar()).speechButton.callOnClick();
                        }
                    }
                }, 200);

            }

        }

        // Only the exact value "0" hides the nav-bar divider line.
        if (TextUtils.equals(navLine, "0")) {
            pageControl.getNbBar().hideLine();
        }

        String title = uri.getQueryParameter("ejs_pagetitle");
        if (!TextUtils.isEmpty(title)) {
            pageControl.setTitle(title);
        }
    }

    /**
     * rgb值的转换与判断
     */
    private boolean isDarkColor(String color) {
        final int THRESHOLD = 192;
        int bgColorLen = color.length();
        if (bgColorLen >= 6) {
            String realColor = color.substring(color.length() - 6);
            String strR = realColor.substring(0, 2);
            String strG = realColor.substring(2, 4);
            String strB = realColor.substring(4, 6);


            int iR, iG, iB;

            try {
                iR = Integer.parseInt(strR, 16);
                iG = Integer.parseInt(strG, 16);
                iB = Integer.parseInt(strB, 16);
            } catch (Exception e) {
                return false;
            }

            double brightness = iR * 0.299 + iG * 0.578 + iB * 0.114;
            if (brightness >= THRESHOLD) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

}
