package com.quaralia.ui.baseactivity.control;

/**
 * Puts a theme on a page's nav bar: the one the page set for itself, else the app's current one.
 */
public class ThemeControl {
    private final PageControl pageControl;

    public ThemeControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void apply() {
        NavBarControl nbBar = pageControl.getNbBar();
        if (nbBar != null) {
            // A bar without a theme takes ThemeManager's shared bean and keeps it, as setTheme
            // stores what it gets.
            nbBar.setTheme(nbBar.theme != null ? nbBar.theme : ThemeManager.getInstance().getTheme());
        }
    }
}
