package com.quaralia.ui.baseactivity.control;

/**
 * Nav bar colours and images of a page.
 */
public class ThemeBean {
    public String themeId;
    /**
     * "#RRGGBB" or "#AARRGGBB"; empty keeps the bar's background.
     */
    public String topbarBackground;
    /**
     * Drawable of the back button; 0 keeps it.
     */
    public int topbarBackImage;
    /**
     * Colour resources; 0 keeps the colour.
     */
    public int topbarButtonTextColor;
    /**
     * Also a colour resource id, resolved in NavBarControl.setTheme; 0 keeps the colour.
     */
    public int topbarTitleTextColor;
    /**
     * Drawables of the theme's other images.
     */
    public int otherImage;
    public int otherImage2;
}
