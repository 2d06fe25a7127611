/*
 * Extends ScrollView so that optional listeners hear scroll and over-scroll callbacks, and so that
 * callers can switch off its own touch handling. The three touch overrides share the touch flag.
 * dispatchTouchEvent sets it back to true on each ACTION_DOWN, and while it is false both
 * onInterceptTouchEvent and onTouchEvent answer false. A setTouch(false) therefore lasts only
 * until the finger next goes down.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling and over-scrolling, and whose touch handling can be
 * turned off for the current gesture.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt);
    }

    public interface OverScrolledListener {
        void onOverScrolled(ObservableScrollView view, int l, int t, boolean clampedX, boolean clampedY);
    }

    private ScrollViewListener scrollViewListener;
    private OverScrolledListener overScrolledListener;
    /**
     * Starts true, so a new view scrolls normally until setTouch(false) is called.
     */
    private boolean touch = true;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setOverScrolledListener(OverScrolledListener overScrolledListener) {
        this.overScrolledListener = overScrolledListener;
    }

    /**
     * false: the view does not scroll for the gesture under way; the next gesture turns it on.
     */
    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The reset runs before super dispatches the event, so the new gesture's DOWN already
        // reaches the intercept and touch handlers with scrolling on.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touch = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While touch is off, answering false means the ScrollView never takes the gesture away
        // from its children.
        return touch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The short-circuit keeps super from seeing the event at all, so the view neither drags
        // nor flings.
        return touch && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Both listeners are optional and are called after super, so they see the view already at
        // its new position.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrolledListener != null) {
            overScrolledListener.onOverScrolled(this, scrollX, scrollY, clampedX, clampedY);
        }
    }
}
