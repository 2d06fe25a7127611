/*
 * Unlocks with a drawn pattern, then opens the activity passed to go. PatternView turns a drag
 * into a string of point indexes (row * 3 + col). When the finger lifts, it hands that string to
 * onPattern, which compares it with the value stored under KEY_PATTERN. A match opens "next" and
 * finishes; anything else only changes the hint. The pad is added as a fixed 240dp square, which
 * its drawing and hit testing rely on by cutting its width into three cells.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Gesture unlock: a drag across a 3x3 grid of points must match the pattern kept in CacheStorage
 * (the points' indexes 0-8 in order); a match opens the target activity.
 */
public class GestureLoginActivity extends FrmBaseActivity {
    private static final String KEY_PATTERN = "key_gesturePattern";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_lock_page);
        setTitle(getString(R.string.frm_gesture_title));
        final TextView hint = (TextView) findViewById(R.id.frm_lock_hint);
        hint.setText(R.string.frm_gesture_hint);
        PatternView pad = new PatternView(this) {
            @Override
            void onPattern(String pattern) {
                // equals is called on the drawn string, so a null from storage counts as a
                // mismatch.
                if (pattern.equals(CacheStorage.get(KEY_PATTERN))) {
                    startActivity(new Intent(GestureLoginActivity.this, (Class<?>) getIntent().getSerializableExtra("next")));
                    finish();
                } else {
                    hint.setText(R.string.frm_gesture_wrong);
                }
            }
        };
        // 240dp becomes pixels by screen density, e.g. 480px at density 2.0, giving 160px cells.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
        ((ViewGroup) findViewById(R.id.frm_lock_page)).addView(pad, new LinearLayout.LayoutParams(size, size));
    }

    /**
     * Opens the gesture lock; after an unlock it opens next.
     */
    public static void go(Activity activity, Class<?> next) {
        activity.startActivity(new Intent(activity, GestureLoginActivity.class).putExtra("next", next));
    }

    /**
     * A 3x3 grid of points; a drag reports the points it crossed, in order.
     */
    abstract static class PatternView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final StringBuilder pattern = new StringBuilder();

        PatternView(Context context) {
            super(context);
        }

        abstract void onPattern(String pattern);

        @Override
        protected void onDraw(Canvas canvas) {
            // The width is used for both axes, which holds only because the view is laid out
            // square.
            float cell = getWidth() / 3f;
            for (int i = 0; i < 9; i++) {
                // Each index is a single digit, so indexOf on the string finds a point without
                // confusion.
                boolean crossed = pattern.indexOf(String.valueOf(i)) >= 0;
                paint.setColor(ContextCompat.getColor(getContext(), crossed ? R.color.frm_nb_text : R.color.frm_line));
                // Point 5 is column 2, row 1, so its centre is (2.5 * cell, 1.5 * cell) and its
                // radius is cell / 6.
                canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell / 6, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A new drag clears the old pattern; until then the last one stays drawn.
                pattern.setLength(0);
            }
            float cell = getWidth() / 3f;
            // A touch anywhere in a cell counts, not just on the circle: with 160px cells, (170,
            // 330) gives col 1, row 2, point 7.
            int col = (int) (event.getX() / cell);
            int row = (int) (event.getY() / cell);
            // The sign checks are needed because the int cast truncates toward zero: x = -50 would
            // otherwise give col 0.
            if (col >= 0 && col < 3 && row >= 0 && row < 3 && event.getX() >= 0 && event.getY() >= 0) {
                String point = String.valueOf(row * 3 + col);
                // Each point counts once, so crossing it again adds nothing.
                if (pattern.indexOf(point) < 0) {
                    pattern.append(point);
                }
            }
            // Only a lift reports; ACTION_CANCEL ends the drag without checking it.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                onPattern(pattern.toString());
            }
            invalidate();
            // Returning true keeps the MOVE and UP events of the drag coming to this view.
            return true;
        }
    }
}
