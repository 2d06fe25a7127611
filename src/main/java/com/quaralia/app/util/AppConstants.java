package com.quaralia.app.util;

/**
 * Fixed values of the app.
 */
public final class AppConstants {

    /** The update log page, appended to the platform URL cut after "EMP7". */
    public static final String UPDATE_LOGS_PAGE = "/pages/updatelogs/updatelogs.html";

    /**
     * Only holds constants; no instance is ever made.
     */
    private AppConstants() {
    }
}
