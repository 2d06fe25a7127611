package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.app.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The chrome of one page (an activity or a fragment): nav bar, status page, loading dialog,
 * status bar, swipe-back, and the requests to cancel when the page goes away.
 */
public class PageControl {
    private final Activity activity;
    private final Fragment fragment;
    private final LinearLayout rootView;
    private NavBarControl nbBar;
    private StatusControl statusControl;
    private Dialog loadingDialog;
    private final List<Call<?>> calls = new ArrayList<>();
    private boolean statusPadding = true;
    private boolean navBarPadding = true;
    private GestureDetector swipeDetector;

    /**
     * @param rootView the inflated frm_base_page layout
     * @param callback gets the nav bar's clicks; null builds a page without a nav bar
     */
    public PageControl(Activity activity, Fragment fragment, View rootView, NavBarControl.NbCallback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.rootView = (LinearLayout) rootView;
        FrameLayout page = (FrameLayout) rootView.findViewById(R.id.frm_page);
        statusControl = new StatusControl(this, page, page.findViewById(R.id.baseContent));
        // Added after baseContent, so in the FrameLayout the status page draws over the content.
        page.addView(statusControl.getStatusView());
        if (callback != null) {
            // rootView is set above; NavBarControl inflates against getRootView() and would fail
            // before that.
            nbBar = new NavBarControl(this, callback);
            // Index 0 puts the bar above the page; SearchBarControl goes in at 1 because of this.
            this.rootView.addView(nbBar.getNbView(), 0);
        }
        // The system bars' insets become padding unless the page turns them off.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Left and right padding are always reset to 0.
                v.setPadding(0, statusPadding ? insets.getSystemWindowInsetTop() : 0, 0,
                        navBarPadding ? insets.getSystemWindowInsetBottom() : 0);
                // Consumed here, so the children don't pad for the same insets again.
                return insets.consumeSystemWindowInsets();
            }
        });
    }

    public Context getContext() {
        // Always the activity, also for a fragment page.
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The page's fragment; null for an activity page.
     */
    public Fragment getFragment() {
        return fragment;
    }

    /**
     * The page's base layout (root_layout, whose child 0 is the nav bar view).
     */
    public View getRootView() {
        return rootView;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Null for a page without a nav bar (pageStyle -1).
     */
    public NavBarControl getNbBar() {
        return nbBar;
    }

    public void hideNbBar() {
        if (nbBar != null) {
            nbBar.hide();
        }
    }

    public void setTitle(String title) {
        if (nbBar != null) {
            nbBar.setTitle(title);
        }
    }

    public StatusControl getStatusPage() {
        return statusControl;
    }

    public void setStatusControl(StatusControl statusControl) {
        this.statusControl = statusControl;
    }

    /**
     * Resets the page chrome: no status page and no loading dialog.
     */
    public void initPage() {
        statusControl.hideStatus();
        hideLoading();
    }

    public void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String message) {
        // Built once and reused; later calls only change the text.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.frm_loading_view);
            // Taps outside don't close it; the back key still can, as a Dialog stays cancelable.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView text = (TextView) loadingDialog.findViewById(R.id.frm_loading_text);
        // A null or empty message shows the default frm_loading text.
        text.setText(TextUtils.isEmpty(message) ? activity.getString(R.string.frm_loading) : message);
        // Not shown twice, nor on a finishing activity whose window is going away.
        if (!loadingDialog.isShowing() && !activity.isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing if the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * false lets the content go under a transparent status bar.
     */
    public void setStatusPadding(boolean statusPadding) {
        this.statusPadding = statusPadding;
        // Reruns the insets listener so the new setting takes effect at once.
        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * false lets the content go under a transparent navigation bar.
     */
    public void setNavBarPadding(boolean navBarPadding) {
        this.navBarPadding = navBarPadding;
        ViewCompat.requestApplyInsets(rootView);
    }

    public boolean isStatusBarTransparent() {
        Window window = activity.getWindow();
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    public int getStatusBarHeight() {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system has no such dimen; the height is then 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Dark status bar icons (for a light page), from Android 6.
     */
    public void setStatusBarFontDark(boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; below that this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light status bar bit changes; the other UI flags are kept.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * A rightward fling that starts at the left edge closes the page.
     */
    public void setSwipeBackEnable(boolean enable) {
        // false drops the detector, so onTouchEvent ignores touches.
        swipeDetector = !enable ? null : new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float edge = activity.getResources().getDimension(R.dimen.frm_swipe_edge);
                // e1 can be null. edge is in pixels. The fling must be mostly sideways: velocityX
                // 1000 with velocityY 400 closes (1000 > 800), with 600 it doesn't (1000 < 1200).
                if (e1 != null && e1.getX() < edge && velocityX > 2 * Math.abs(velocityY)) {
                    activity.finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Gets the page's touches for swipe-back (FrmBaseActivity.dispatchTouchEvent).
     */
    public void onTouchEvent(MotionEvent event) {
        if (swipeDetector != null) {
            swipeDetector.onTouchEvent(event);
        }
    }

    /**
     * Remembers a request so that it is cancelled when the page is destroyed.
     */
    public void addCall(Call<?> call) {
        // Calls stay in the list until onDestroy, finished or not.
        calls.add(call);
    }

    public void onDestroy() {
        for (Call<?> call : calls) {
            call.cancel();
        }
        // Cleared so a second onDestroy has nothing left to cancel.
        calls.clear();
        // Dismissed so the dialog goes away with the page.
        hideLoading();
    }
}
