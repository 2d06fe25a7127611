package com.quaralia.app.bean;

import android.support.v4.app.Fragment;

/**
 * One tab of the main screen: its title, its icon and the fragment it shows.
 */
public class MainPageBean {
    /**
     * title and icon are resource ids; they are resolved through a Context where the tab is shown.
     */
    public final int title;
    public final int icon;
    /**
     * Each tab holds its own fragment instance.
     */
    public final Fragment fragment;

    /**
     * @param title a string resource
     * @param icon  a drawable or mipmap resource
     */
    public MainPageBean(int title, int icon, Fragment fragment) {
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
    }
}
