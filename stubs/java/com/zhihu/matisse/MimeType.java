/*
 * Stand-in for Matisse's MimeType (com.zhihu.matisse, not served): the kinds of file a picker offers,
 * by file extension. Only the video set the app asks for.
 */
package com.zhihu.matisse;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public enum MimeType {
    MPEG("mpeg", "mpg"),
    MP4("mp4", "m4v"),
    QUICKTIME("mov"),
    THREEGPP("3gp", "3gpp"),
    MKV("mkv"),
    WEBM("webm"),
    AVI("avi");

    private final List<String> extensions;

    MimeType(String... extensions) {
        this.extensions = Arrays.asList(extensions);
    }

    /**
     * Unlike Matisse's ofVideo, this set has no THREEGPP2 or TS.
     */
    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, MKV, WEBM, AVI);
    }

    /** Whether the file name has one of this type's extensions. */
    public boolean matches(String fileName) {
        return extensions.contains(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase());
    }
}
