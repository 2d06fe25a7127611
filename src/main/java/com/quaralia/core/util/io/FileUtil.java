package com.quaralia.core.util.io;

import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.file.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writing files and sharing them with other apps.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Writes Base64 data (a "data:" prefix is allowed) to the file.
     */
    public static void saveBase64AsFile(String base64, String path) throws IOException {
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }

    /**
     * A content Uri for the file through the app's FileProvider.
     */
    public static Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(AppContext.getContext(), ImageUtil.authority, file);
    }
}
