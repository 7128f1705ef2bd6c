/*
 * Stand-in for the repackaged Universal Image Loader (com.copy.nostra13.universalimageloader): a thin
 * class that hands on to the real library, com.nostra13.universalimageloader:universal-image-loader:1.9.5.
 */
package com.copy.nostra13.universalimageloader.core;

/** Display settings; wraps the real options. */
public final class DisplayImageOptions {

    private final com.nostra13.universalimageloader.core.DisplayImageOptions mReal;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions real) {
        mReal = real;
    }

    com.nostra13.universalimageloader.core.DisplayImageOptions real() {
        return mReal;
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder mBuilder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder cacheInMemory(boolean cacheInMemory) {
            mBuilder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            mBuilder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            mBuilder.considerExifParams(considerExifParams);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(mBuilder.build());
        }
    }
}
