/*
 * Keeps one lazily created ThemeBean for the whole app, filled with the default back image and nav
 * colours; it sets no background string, so bars themed with it keep their own background.
 */
package com.quaralia.ui.baseactivity.control;

import com.quaralia.app.R;

/**
 * Holds the app's current nav bar theme.
 */
public class ThemeManager {
    private static ThemeManager instance;
    private final ThemeBean theme = new ThemeBean();

    private ThemeManager() {
        theme.themeId = "default";
        theme.topbarBackImage = R.drawable.frm_nb_back;
        theme.topbarButtonTextColor = R.color.frm_nb_text;
        theme.topbarTitleTextColor = R.color.frm_nb_title;
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public ThemeBean getTheme() {
        // The shared object itself is returned, so changing its fields changes every later apply.
        return theme;
    }
}
