package com.quaralia.ui.baseactivity.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;

/**
 * A search bar (frm_search_bar) under the page's nav bar: a search box and an action button, both
 * reported to one click listener.
 */
public class SearchBarControl {
    public View actionButton;
    private final PageControl pageControl;
    private View searchBar;

    public SearchBarControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void init() {
        ViewGroup root = (ViewGroup) pageControl.getRootView();
        searchBar = LayoutInflater.from(pageControl.getContext()).inflate(R.layout.frm_search_bar, root, false);
        actionButton = searchBar.findViewById(R.id.frm_search_action);
        // Index 1 is right under the nav bar; with no nav bar it goes at the top. Call this before
        // setOnClickListener, which needs searchBar.
        root.addView(searchBar, pageControl.getNbBar() == null ? 0 : 1);
    }

    /**
     * Taps on the search box and on {@link #actionButton}.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // Both taps go to one listener; compare the view with actionButton to tell them apart.
        searchBar.findViewById(R.id.frm_search_box).setOnClickListener(listener);
        actionButton.setOnClickListener(listener);
    }
}
