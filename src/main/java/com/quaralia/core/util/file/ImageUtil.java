package com.quaralia.core.util.file;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * File and image helpers.
 */
public final class ImageUtil {

    /** The FileProvider authority of the manifest. */
    public static final String authority = "com.quaralia.app.fileprovider";

    private ImageUtil() {
    }

    /**
     * Bytes under a folder (or of a file); 0 when it does not exist.
     */
    public static long getFolderSize(File file) {
        // A null or missing file gives 0 rather than an error.
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, so that entry counts by
        // its length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * A size for people, e.g. "0B", "12.50KB", "3.00MB".
     */
    public static String formatFileSize(long size) {
        // For example, 1023 gives "1023B", 1536 gives "1.50KB" and 1048576 gives "1.00MB".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        // GB is the largest unit, so 2 TB comes out as "2048.00GB".
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // Locale.US keeps "." as the decimal sign whatever the device language.
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }

    /**
     * A new attachment guid for a file being uploaded.
     */
    public static String getFileId(File file) {
        // The file is not read; each call gives a new random id, even for the same file.
        return UUID.randomUUID().toString();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // Children go first, because a folder must be empty before delete removes it. The results
        // of delete are not checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Creates the file, and its folders, when missing.
     */
    public static void createFile(String path) {
        File file = new File(path);
        // Folders are made first because createNewFile fails when the parent is missing. An
        // existing file is left as it is.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a line of text to the end of the file.
     */
    public static void writeText(String path, String text) {
        // Opened in append mode; the file is created when missing.
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The path of the file a picker returned; for several files ["a","b"].
     */
    public static String getPath(Context context, Intent data) {
        ClipData clip = data.getClipData();
        // Only more than one item takes the list form. Each path is quoted but not escaped.
        if (clip != null && clip.getItemCount() > 1) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < clip.getItemCount(); i++) {
                sb.append(i > 0 ? "," : "").append('"').append(getPath(context, clip.getItemAt(i).getUri())).append('"');
            }
            return sb.append(']').toString();
        }
        // For a single pick, the data Uri wins, then the first clip item. With neither, the result
        // is "".
        Uri uri = data.getData() != null || clip == null ? data.getData() : clip.getItemAt(0).getUri();
        return uri == null ? "" : getPath(context, uri);
    }

    private static String getPath(Context context, Uri uri) {
        // file: Uris carry the path themselves; other Uris are looked up in the DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] columns = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // With no row, a null column or a failed query, the Uri text itself is returned.
        return uri.toString();
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
