package com.quaralia.ui.widget.segbar;

/**
 * The nav bar's segmented control; only its click listener is used so far.
 */
public class ActionBarSeg {

    public interface OnSegClickListener {
        void onSegClick(int position);
    }
}
