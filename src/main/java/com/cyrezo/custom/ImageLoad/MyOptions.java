/*
 * Sets up the shared image loader. The disk cache goes in an app-owned folder named cacheName,
 * with files named by an MD5 of the URL and no size limit. Loading threads run below normal
 * priority, the newest request is served first, and the memory cache keeps one size per image.
 */
package com.cyrezo.custom.ImageLoad;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Sets up the image loader used by LoadingImgUtil.
 */
public class MyOptions {

    /** Configures the loader, with its disk cache in a folder named cacheName. */
    public static void initImageLoader(Context context, String cacheName) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, cacheName);
        // LIFO order serves the most recent request first, so views that were just scrolled into
        // sight load before older queued ones.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
