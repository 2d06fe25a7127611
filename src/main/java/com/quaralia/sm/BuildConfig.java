package com.quaralia.sm;

/**
 * The module's build constants, as the Android build generates them; ConfigActivity reads the
 * version by reflection.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0.0";
}
