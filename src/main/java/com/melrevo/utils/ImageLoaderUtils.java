/*
 * Sets up the shared image loader singleton. init builds a configuration from the application
 * context with thread priority 3, one cached size per image in memory, MD5-hashed disk cache file
 * names and last-in-first-out task order. It installs default display options that cache in memory
 * and on disk and respect EXIF orientation.
 */
package com.melrevo.utils;

import android.content.Context;

import com.copy.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.copy.nostra13.universalimageloader.core.DisplayImageOptions;
import com.copy.nostra13.universalimageloader.core.ImageLoader;
import com.copy.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.copy.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderUtils {
    private static DisplayImageOptions buildDefaultImageOptions() {
        return (new com.copy.nostra13.universalimageloader.core.DisplayImageOptions.Builder()).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    public static void init(Context context) {
        // LIFO starts the most recently queued image request first.
        com.copy.nostra13.universalimageloader.core.ImageLoaderConfiguration config = (new com.copy.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context.getApplicationContext())).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(buildDefaultImageOptions()).build();
        ImageLoader.getInstance().init(config);
    }

}
