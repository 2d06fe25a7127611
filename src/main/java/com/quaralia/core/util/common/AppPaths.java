package com.quaralia.core.util.common;

import android.content.Context;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.file.ImageUtil;

import java.io.File;

/**
 * The app's folders: under its external files folder, or its files folder when there is none.
 * Each path ends in "/".
 */
public final class AppPaths {

    private AppPaths() {
    }

    public static String getRootPath() {
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable. Both folders are
        // private to the app.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + "/";
    }

    public static String getImageDirectory() {
        String path = getRootPath() + "image/";
        // The result of mkdirs is not checked, so the path is returned even when the folder could
        // not be made.
        new File(path).mkdirs();
        return path;
    }

    /**
     * Bytes the app's cached images take (photos taken or saved for pages); "my files" elsewhere
     * under the root are not cache.
     */
    public static long getCacheSize() {
        return ImageUtil.getFolderSize(new File(getImageDirectory()));
    }
}
