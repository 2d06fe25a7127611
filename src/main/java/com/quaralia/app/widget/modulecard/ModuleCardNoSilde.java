/*
 * Lays a module card's item views out as a grid of rows instead of a slider, and each item takes
 * one equal share of its row.
 */
package com.quaralia.app.widget.modulecard;

import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;

/**
 * The module card without sliding: the modules wrap into rows of {@link #COLUMNS}.
 */
public class ModuleCardNoSilde extends ModuleCard {

    public ModuleCardNoSilde(PageControl pageControl, OnTipsChangeListener listener) {
        super(pageControl, listener);
    }

    @Override
    protected void addItems(List<View> items) {
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // Each index that is a multiple of COLUMNS opens a new row, and index 0 always does,
            // so row is never null below. If COLUMNS were 4, six items would give rows of 4 and 2,
            // and the short row keeps its empty space.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(COLUMNS);
                addView(row);
            }
            // A width of 0 with weight 1 against the row's weight sum gives each item 1/COLUMNS of
            // the row.
            row.addView(items.get(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
