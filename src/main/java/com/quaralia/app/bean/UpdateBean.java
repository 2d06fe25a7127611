package com.quaralia.app.bean;

/**
 * The platform's answer to an update check: its newest version of the app.
 */
public class UpdateBean {

    /** 1 when that version is newer than the one installed. */
    public int isupdate;

    public String version;

    /**
     * Where that version can be downloaded.
     */
    public String downloadurl;

    /** What the version brings. */
    public String content;
}
