package com.quaralia.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralia.core.application.AppContext;

/**
 * The app's persistent string store (config, cached server params, token, page storage).
 * A missing key reads as "".
 */
public final class CacheStorage {

    private static final String NAME = "quaralia_cache";
    private static final String KEY_APP_CODE = "app-code";

    private CacheStorage() {
    }

    private static SharedPreferences prefs() {
        // Looked up on each call. Android keeps one instance per name, so every call shares it.
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return prefs().getString(key, "");
    }

    public static void put(String key, String value) {
        // apply() writes to disk in the background. A get right after already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void clear() {
        // This removes every key, including the token and the login flag.
        prefs().edit().clear().apply();
    }

    /**
     * The app code the platform gave this install; "" when none is cached.
     */
    public static String getAppCode() {
        return get(KEY_APP_CODE);
    }
}
