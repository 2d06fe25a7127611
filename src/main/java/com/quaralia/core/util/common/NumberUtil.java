package com.quaralia.core.util.common;

import com.google.gson.JsonPrimitive;

/**
 * Number parsing that never throws.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * The value as an int: a number, or text such as "3" or "1.0"; def otherwise.
     */
    public static int parseInt(Object value, int def) {
        if (value instanceof Number) {
            // The fraction is cut toward zero: 2.9 gives 2 and -2.9 gives -2.
            return ((Number) value).intValue();
        }
        if (value == null) {
            return def;
        }
        String text = (value instanceof JsonPrimitive ? ((JsonPrimitive) value).getAsString() : value.toString()).trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // "1.0" gives 1 and "1e3" gives 1000. "NaN" gives 0, not def, and values too large
                // are clamped to the int range.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e1) {
                return def;
            }
        }
    }
}
