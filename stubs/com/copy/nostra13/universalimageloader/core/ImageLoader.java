/*
 * Stand-in for the repackaged Universal Image Loader (com.copy.nostra13.universalimageloader): a thin
 * class that hands on to the real library, com.nostra13.universalimageloader:universal-image-loader:1.9.5.
 */
package com.copy.nostra13.universalimageloader.core;

/** The process-wide loader; displayImage and the rest are the real loader's. */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static volatile ImageLoader instance;

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public synchronized void init(ImageLoaderConfiguration configuration) {
        init(configuration.real());
    }
}
