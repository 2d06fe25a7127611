package com.quaralia.ui.component.lockfinger.util;

import com.quaralia.core.storage.CacheStorage;

/**
 * The fingerprint lock switch, kept in CacheStorage ("1" on; off unless set).
 */
public class FingerLockHelper {
    private static final String KEY_ENABLED = "key_fingerLockEnabled";

    public static boolean isFingerLockEnabled() {
        // Any other value, and no value at all, means off.
        return "1".equals(CacheStorage.get(KEY_ENABLED));
    }
}
