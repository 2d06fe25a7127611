package com.quaralia.app.util;

/**
 * Names of settings the app reads from its cache (the init reply's commonparams).
 */
public final class ConfigKeys {

    /**
     * The message search page: an http address opens as a web page, none opens SearchActivity.
     */
    public static final String KEY_MESSAGE_SEARCH_URL = "message-search-url";

    /**
     * Only holds key names; no instance is ever made.
     */
    private ConfigKeys() {
    }
}
