package com.quaralia.core.util.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Shows the picker's images with universal-image-loader.
 */
public class MatisseImageEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .cacheInMemory(true).build();
        ImageLoader.getInstance().displayImage(uri.toString(), imageView, options);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        ImageLoader.getInstance().displayImage(uri.toString(), imageView, new ImageSize(resizeX, resizeY));
    }
}
