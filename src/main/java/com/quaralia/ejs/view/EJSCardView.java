/*
 * A card that embeds an EJS page fragment inside a scrolling list. showPage removes any fragment
 * already tagged for this container and URL, then creates a card-style EJSPageFragment with the
 * collapsed height and shows it through CardView. On every touch-down it checks whether the
 * embedded web view can scroll itself and, if so, stops the parent ObservableScrollView from
 * taking the gesture. Tags join the container id and the page URL, so several cards in one
 * activity can hold different pages without clashing.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.widget.ObservableScrollView;
import com.quaralia.ui.widget.cardview.CardView;

/**
 * 卡片视图
 */

public class EJSCardView extends CardView {
    /**
     * Stays null until setParentScrollView is called; while null, touches pass through without the
     * scroll check.
     */
    private ObservableScrollView parentScrollView;

    public EJSCardView(Context context) {
        super(context);
    }

    /**
     * The scroll view the card sits in: a gesture that starts on a card page that scrolls itself
     * scrolls the page, not the scroll view.
     */
    public void setParentScrollView(ObservableScrollView scrollView) {
        parentScrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The web view is looked up on each touch, so the check works once the fragment has placed
        // it in the container.
        View webView = containerView.findViewById(R.id.wv);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parentScrollView != null && webView != null) {
            View web = ((EJSWebView) webView).getView();
            // Either direction counts; a page that fits without scrolling leaves the parent free
            // to scroll.
            if (web.canScrollVertically(1) || web.canScrollVertically(-1)) {
                parentScrollView.setTouch(false);
            }
        }
        // Interception itself is left to CardView; only the parent's touch flag changes here.
        return super.onInterceptTouchEvent(ev);
    }

    public void showPage(AppCompatActivity activity, EJSBean bean, int normalHeight) {
        // Expanded, the card's page takes the height of its content.
        Fragment fragment = replaceFragment(activity, bean, normalHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (fragment == null) {
            return;
        }

        String newFragTag = containerView.getId() + ":" + bean.pageUrl;
        showFragment(activity, fragment, normalHeight, newFragTag);
    }

    /**
     * 方法描述：使用新页面替换当前
     */
    private Fragment replaceFragment(AppCompatActivity activity, EJSBean bean, int normalHeight, int fullHeight) {
        if (activity == null || bean == null) {
            return null;
        }

        if (containerView == null) {
            return null;
        }

        // Overwrites the caller's bean with style -1 before newInstance reads it. An ejs_pagestyle
        // parameter in the URL can still override it there.
        bean.pageStyle = -1;

        //支持多个卡片
        String newFragTag = containerView.getId() + ":" + bean.pageUrl;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentByTag(newFragTag);
        // commit() runs asynchronously, so the old fragment's removal is queued ahead of the new
        // fragment being shown.
        if (currentFragment != null) {
            fragmentManager.beginTransaction().remove(currentFragment).commit();
        }

        return EJSPageFragment.newCardInstance(bean, normalHeight, fullHeight, this);
    }
}
