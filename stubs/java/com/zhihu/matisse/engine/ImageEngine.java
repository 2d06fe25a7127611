/*
 * Stand-in for Matisse's ImageEngine (com.zhihu.matisse, not served): the image picker's hook that
 * shows a picked image. Only the two calls a picker makes to show an image.
 */
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /** Shows a grid thumbnail, square, resize pixels wide. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Shows a picked image at up to resizeX by resizeY pixels. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
