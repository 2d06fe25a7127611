package com.quaralia.core.config;

/**
 * Names of the CacheStorage keys for the user's local settings.
 */
public final class AppContextHolder {

    /** Comma list of the home cards in display order. */
    public static final String CARD_ORDER_KEY = "key_cardOrder";

    /** Comma list of the home cards the user has hidden. */
    public static final String HIDDEN_CARDS_KEY = "key_cardEnabled";

    private AppContextHolder() {
    }

    /**
     * The incoming-call display switch ("1" on, "0" off).
     */
    public static String getComingCallKey() {
        return "key_comingCall";
    }

    /**
     * The face-login switch ("1" on).
     */
    public static String getIflyFaceKey() {
        return "key_iflyFace";
    }
}
