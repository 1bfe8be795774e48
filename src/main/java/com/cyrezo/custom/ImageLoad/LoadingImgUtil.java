/*
 * Shows pictures from URLs in image views through Universal Image Loader, in three looks that
 * share caching and placeholders: plain, head pictures cut to a circle, and small icons with
 * rounded corners. Each public method picks one prebuilt options set. The round and small looks
 * also pass a listener that fades a picture in only the first time its URL finishes loading in
 * this process. The loader must first be initialised, as MyOptions.initImageLoader does.
 */
package com.cyrezo.custom.ImageLoad;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cyrezo.foundation.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads pictures from their URL into image views in the background (MyOptions sets the loader
 * up). Until the picture is there, and for no URL or a failed load, a placeholder shows.
 */
public class LoadingImgUtil {

    /** Plain picture. */
    private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.custom_img_default)
            .showImageForEmptyUri(R.drawable.custom_img_default)
            .showImageOnFail(R.drawable.custom_img_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** Head picture cut to a circle. */
    private static final DisplayImageOptions ROUND_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.custom_head_default)
            .showImageForEmptyUri(R.drawable.custom_head_default)
            .showImageOnFail(R.drawable.custom_head_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /** Small list icon with slightly rounded corners. */
    private static final DisplayImageOptions SMALL_OPTIONS = new DisplayImageOptions.Builder()
            .cloneFrom(DEFAULT_OPTIONS)
            .displayer(new RoundedBitmapDisplayer(8))
            .build();

    /**
     * One listener serves every round and small load, so its set of already shown URLs spans all
     * views for the life of the process.
     */
    private static final AnimateFirstDisplayListener ANIMATE_FIRST = new AnimateFirstDisplayListener();

    /**
     * Loads with the plain placeholder and no fade listener, so the picture appears at once.
     */
    public static void loadimgDefoOption(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_OPTIONS);
    }

    /**
     * Loads a head picture cut to a circle. The head placeholder shows while loading, for no URL
     * and on failure.
     */
    public static void loadimgAnimateOptionRound(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, ROUND_OPTIONS, ANIMATE_FIRST);
    }

    /**
     * Gives the plain look with 8-pixel rounded corners added, because SMALL_OPTIONS clones
     * DEFAULT_OPTIONS.
     */
    public static void loadimgAnimateSmail(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, SMALL_OPTIONS, ANIMATE_FIRST);
    }

    /** Fades a picture in the first time its URL is shown. */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * The set only grows and holds each URL once; it is a synchronized wrapper around a
         * HashSet.
         */
        private final Set<String> displayed = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // add returns false for a URL already in the set, so a later load of the same URL,
            // even from the memory cache, shows without the 500 ms fade.
            if (loadedImage != null && view instanceof ImageView && displayed.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, 500);
            }
        }
    }
}
