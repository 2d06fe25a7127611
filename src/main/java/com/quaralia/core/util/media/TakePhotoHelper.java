package com.quaralia.core.util.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.quaralia.core.util.common.AppPaths;
import com.quaralia.core.util.io.FileUtil;
import com.quaralia.ejs.view.EJSPageHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the camera app for a web page, into the app's image folder, and hands it back
 * scaled down to the width and compressed to the quality set.
 */
public class TakePhotoHelper {

    /**
     * Gets the photo's path, "" when there is no photo.
     */
    public interface Callback {
        void onResult(String path);
    }

    /**
     * Defaults are quality 70 and width 720 px.
     */
    private int quality = 70;
    private int width = 720;
    /**
     * Only the last photo is kept, so a second takePhoto before the result replaces the first
     * one's target.
     */
    private File photo;

    /**
     * JPEG quality, 0-100.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Largest width in pixels.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Opens the camera; the page's fragment gets the result under requestCode.
     *
     * @param cameraFacing 1 asks for the front camera
     */
    public void takePhoto(EJSPageHost host, int requestCode, int cameraFacing) {
        photo = new File(AppPaths.getImageDirectory(), System.currentTimeMillis() + ".jpg");
        // The camera app writes into the content Uri, which the write grant allows. The facing
        // extra is a hint that camera apps may ignore.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(photo))
                .putExtra("android.intent.extras.CAMERA_FACING", cameraFacing)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        host.getPageControl().getFragment().startActivityForResult(intent, requestCode);
    }

    /**
     * Scales and compresses the photo taken last, in place, and hands back its path.
     */
    public void handleResult(Callback callback) {
        // The result is judged from the file alone, not a result code. A cancelled capture leaves
        // no decodable file and gives "".
        Bitmap bitmap = photo == null ? null : BitmapFactory.decodeFile(photo.getPath());
        if (bitmap == null) {
            callback.onResult("");
            return;
        }
        if (bitmap.getWidth() > width) {
            // Height keeps the aspect ratio: 4000x3000 at width 720 gives 720x540. Narrower photos
            // keep their size but are still recompressed.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        }
        // The original file is overwritten.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult("");
            return;
        }
        callback.onResult(photo.getAbsolutePath());
    }
}
