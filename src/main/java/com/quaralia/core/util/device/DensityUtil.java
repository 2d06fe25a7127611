/*
 * Converts density-independent pixels to whole pixels for the current display.
 */
package com.quaralia.core.util.device;

import android.content.Context;

/**
 * Unit conversion by screen density.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
