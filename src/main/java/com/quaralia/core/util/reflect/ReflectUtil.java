package com.quaralia.core.util.reflect;

import java.lang.reflect.Field;

/**
 * Reading classes by name.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * The value of a static field; null when the class or field is not there.
     */
    public static Object getField(String className, String fieldName) {
        // Any failure gives null, the same as a field that holds null. That includes a missing
        // class or field, or a non-static field.
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
