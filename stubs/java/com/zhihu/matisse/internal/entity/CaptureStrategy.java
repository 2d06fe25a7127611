/*
 * Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse, not served): where a photo taken from
 * the picker goes (public folder or not, and the FileProvider authority). The stand-in picker takes
 * no photos, so it keeps neither.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
