/*
 * Stand-in for the repackaged Universal Image Loader (com.copy.nostra13.universalimageloader): a thin
 * class that hands on to the real library, com.nostra13.universalimageloader:universal-image-loader:1.9.5.
 */
package com.copy.nostra13.universalimageloader.core;

import android.content.Context;

import com.copy.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/** Loader settings; wraps the real configuration. */
public final class ImageLoaderConfiguration {

    private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration mReal;

    private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration real) {
        mReal = real;
    }

    public static ImageLoaderConfiguration createDefault(Context context) {
        return new ImageLoaderConfiguration(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
    }

    com.nostra13.universalimageloader.core.ImageLoaderConfiguration real() {
        return mReal;
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        public Builder threadPriority(int threadPriority) {
            mBuilder.threadPriority(threadPriority);
            return this;
        }

        public Builder denyCacheImageMultipleSizesInMemory() {
            mBuilder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public Builder diskCacheFileNameGenerator(FileNameGenerator fileNameGenerator) {
            mBuilder.diskCacheFileNameGenerator(fileNameGenerator);
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            mBuilder.tasksProcessingOrder(type.real());
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            mBuilder.defaultDisplayImageOptions(options.real());
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(mBuilder.build());
        }
    }
}
