/*
 * Stand-in for PhotoPicker's PhotoPreview (me.iwf.photopicker, not served): shows given photos, where
 * the user may drop some when deleting is allowed. Its screen is PhotoPickerActivity over those
 * photos, all checked.
 */
package me.iwf.photopicker;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        /**
         * Unless setShowDeleteButton is called, deleting stays off here; PhotoPreview shows its
         * delete button by default.
         */
        private final Intent intent = new Intent().putExtra(PhotoPickerActivity.EXTRA_PREVIEW, true);

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            intent.putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED, photos);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            intent.putExtra(PhotoPickerActivity.EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_DELETE, showDeleteButton);
            return this;
        }

        public Intent getIntent(Context context) {
            return intent.setClass(context, PhotoPickerActivity.class);
        }
    }
}
