package com.quaralia.ui.component.lockpattern.util;

import com.quaralia.core.storage.CacheStorage;

/**
 * The gesture lock switch, kept in CacheStorage ("1" on; off unless set).
 */
public class GestureLockHelper {
    private static final String KEY_ENABLED = "key_gestureLockEnabled";

    public static boolean isGestureLockEnabled() {
        // Any other value, and no value at all, means off.
        return "1".equals(CacheStorage.get(KEY_ENABLED));
    }
}
