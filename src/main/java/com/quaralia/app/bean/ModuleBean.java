package com.quaralia.app.bean;

/**
 * One module the user may open: an entry of the init reply's menu params. Modules sort by orderno.
 */
public class ModuleBean implements Comparable<ModuleBean> {
    public String moduleid;
    public String modulename;
    public String iconurl;
    public String pageurl;
    public int orderno;

    @Override
    public int compareTo(ModuleBean other) {
        // Compares instead of subtracting, so orderno values far apart can't overflow. Equal
        // orderno gives 0.
        return orderno < other.orderno ? -1 : (orderno == other.orderno ? 0 : 1);
    }
}
