package com.quaralia.ui.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses image loading while a list flings and resumes it when the list stops.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Before ImageLoader is set up there is nothing to pause or resume.
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        // Only a fling pauses loading. Dragging and idle both resume it, so images keep loading
        // while the finger moves the list.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            ImageLoader.getInstance().pause();
        } else {
            ImageLoader.getInstance().resume();
        }
    }
}
