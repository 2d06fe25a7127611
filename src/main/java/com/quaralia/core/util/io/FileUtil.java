package com.quaralia.core.util.io;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.MimeTypeMap;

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
        // Everything up to the first comma is dropped. With no comma, indexOf gives -1 and the
        // whole string is decoded. Bad Base64 throws IllegalArgumentException.
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        new File(path).getParentFile().mkdirs();
        // An existing file is overwritten.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }

    /**
     * A content Uri for the file through the app's FileProvider.
     */
    public static Uri getUriForFile(File file) {
        // The file must lie under a path the provider's configuration shares, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(AppContext.getContext(), ImageUtil.authority, file);
    }

    /**
     * Opens the file in an app that shows its type, found from the extension; false when no app can.
     */
    public static boolean openFile(Context context, File file, String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        // The read grant lets the target app open the content Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(getUriForFile(file), type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
