package com.quaralia.ui.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.NavBarControl;
import com.quaralia.ui.baseactivity.control.PageControl;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's activities: a page with a nav bar, a status page and a loading dialog
 * ({@link PageControl}); subclasses put their layout in with {@link #setLayout(int)}.
 */
public class FrmBaseActivity extends AppCompatActivity implements NavBarControl.NbCallback {
    public PageControl pageControl;
    private Unbinder unbinder;

    /**
     * pageControl exists only once this returns, so subclasses call super.onCreate before
     * setLayout, setTitle or showLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.frm_base_page, null);
        // Passing this as the callback gives every activity page a nav bar; there is no fragment,
        // so that argument is null.
        pageControl = new PageControl(this, null, root, this);
        setContentView(root);
        pageControl.setSwipeBackEnable(enableSlidClose());
        // Subclass overrides run here, before the rest of the subclass's own onCreate, so they
        // can't rely on fields set there.
        setScreenShotEnable();
    }

    /**
     * Whether a swipe from the left edge closes the page.
     */
    protected boolean enableSlidClose() {
        return true;
    }

    /**
     * Called from onCreate; pages that keep out of screenshots add FLAG_SECURE here.
     */
    public void setScreenShotEnable() {
    }

    /**
     * Inflates the layout into the page's content and binds the page's views to it.
     */
    public void setLayout(int layoutResId) {
        // Needs the content view set by onCreate. Each call adds one more view under baseContent.
        ViewGroup content = (ViewGroup) findViewById(R.id.baseContent);
        // attachToRoot is false so inflate returns the layout's own root, which ButterKnife binds;
        // with true it would return content.
        View view = getLayoutInflater().inflate(layoutResId, content, false);
        content.addView(view);
        unbinder = ButterKnife.bind(this, view);
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    public NavBarControl.ViewHolder getNbViewHolder() {
        return pageControl.getNbBar().getViewHolder();
    }

    public void toast(String message) {
        if (pageControl != null) {
            pageControl.toast(message);
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        if (pageControl != null) {
            pageControl.showLoading(message);
        }
    }

    public void hideLoading() {
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    /**
     * Every touch reaches the swipe detector before any child view can consume it, and still goes
     * on to the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pageControl != null) {
            pageControl.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onNbBack() {
        finish();
    }

    @Override
    public void onNbLeft(View view) {
    }

    @Override
    public void onNbRight(View view, int index) {
    }

    @Override
    public void onNbTitle(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are unbound first, then the page's requests are cancelled and the loading dialog
        // dismissed along with the activity.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (pageControl != null) {
            pageControl.onDestroy();
        }
    }
}
