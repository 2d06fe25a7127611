package com.quaralia.ui.widget.cardview;

import android.view.View;

/**
 * What a card's page (and the JS card API) may do with its card.
 */
public interface CardViewController {
    void hide();

    void setTitle(String text, String imageUrl);

    void hideTitleBar();

    /**
     * The listener gets the index of the tapped title in titles.
     */
    void addActionButtons(String[] titles, CardView.OnButtonClickListener listener);

    void hideActionBar();

    void showTip(String tip);

    void hideTip();

    void setTitleButton(String text, View.OnClickListener listener);

    void setContentHeightByUnit(float unit);
}
