/*
 * Keeps at most one text window over other apps, in a static field shared by all callers. show
 * adds it at the top of the screen, or only changes its text if it is already there. hide removes
 * it and clears the field.
 */
package com.quaralia.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * A window over every app during a call, showing who calls. Needs the overlay permission.
 */
public final class PhoneFloatWindow {

    /**
     * Non-null exactly while the view is added to the window manager.
     */
    private static TextView window;

    private PhoneFloatWindow() {
    }

    public static boolean isShowing() {
        return window != null;
    }

    public static void show(Context context, String info) {
        // A second show only replaces the text and adds no window.
        if (window != null) {
            window.setText(info);
            return;
        }
        window = new TextView(context);
        window.setText(info);
        window.setTextColor(Color.WHITE);
        window.setTextSize(16);
        window.setBackgroundResource(R.color.frm_loading_bg);
        // 16dp in pixels: at density 2 this is 32px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        window.setPadding(padding, padding, padding, padding);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(window, params);
    }

    public static void hide(Context context) {
        if (window != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(window);
            // Cleared so the next show builds and adds a new view.
            window = null;
        }
    }
}
