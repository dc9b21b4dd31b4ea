/*
 * Wraps the image loader singleton in a singleton of its own, whose one call passes an explicit
 * target size so a picture is decoded for that size instead of the size the loader would take from
 * the view.
 */
package com.caldario.mobilelib.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image loading through the app's image loader, with the calls the loader lacks.
 */
public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    private ImageLoaderHelper() {
    }

    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    /**
     * Loads the image into the view, decoded at most at targetSize (pixels), and reports to the
     * listener (which may be null).
     */
    public void displayImage(String uri, ImageView imageView, ImageSize targetSize,
                             DisplayImageOptions options, ImageLoadingListener listener) {
        // The view is wrapped in an ImageViewAware, and null is passed as the progress listener,
        // so no download progress is reported.
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options, targetSize,
                listener, null);
    }
}
