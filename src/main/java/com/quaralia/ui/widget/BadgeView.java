/*
 * A TextView styled as a badge when it is built, with white centred text on frm_badge_bg, and hide
 * takes it out of the layout.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * A red badge (a count or a "new" mark).
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.frm_badge_bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /**
     * GONE rather than INVISIBLE, so the badge leaves no empty space; nothing here shows it again.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
