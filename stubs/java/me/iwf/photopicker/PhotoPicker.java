/*
 * Stand-in for PhotoPicker (me.iwf.photopicker, not served), the multi-photo picker: only the builder
 * calls the app makes. Its picker is PhotoPickerActivity, a plain checklist of the app's image folder
 * without camera cell or preview, so those two settings go unused.
 */
package me.iwf.photopicker;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPicker {

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent intent = new Intent();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_GIF, showGif);
            return this;
        }

        /** The photos checked at the start. */
        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            intent.putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED, selected);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public Intent getIntent(Context context) {
            return intent.setClass(context, PhotoPickerActivity.class);
        }
    }
}
