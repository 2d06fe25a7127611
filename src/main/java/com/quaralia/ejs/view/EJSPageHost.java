/*
 * The contract between an H5 page container and the code that drives it. JSBridgeAuth and
 * PageHandler reach the web view, bean, controller, nav-bar PageControl, theme, progress bar, card
 * controller and pull-to-refresh through it. EJSPageFragment implements it and passes itself to
 * PageHandler.
 */
package com.quaralia.ejs.view;

import android.widget.ProgressBar;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.page.PageHandler;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.ThemeControl;
import com.quaralia.ui.widget.cardview.CardViewController;

/**
 * H5容器抽象接口
 */

public interface EJSPageHost {

    void setRefreshEnabled(boolean enable);

    CardViewController getCardView();

    void setRefreshColor(int color);

    void setRefreshing(boolean refreshing);

    PageControl getPageControl();

    PageHandler getController();

    EJSWebView getWebView();

    ThemeControl getThemeControl();

    EJSBean getBean();

    ProgressBar getProgressBar();

}
