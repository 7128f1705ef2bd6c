/*
 * Stand-in for the repackaged Universal Image Loader (com.copy.nostra13.universalimageloader): a thin
 * class that hands on to the real library, com.nostra13.universalimageloader:universal-image-loader:1.9.5.
 */
package com.copy.nostra13.universalimageloader.core.assist;

/** Order in which queued display tasks run. */
public enum QueueProcessingType {
    FIFO, LIFO;

    public com.nostra13.universalimageloader.core.assist.QueueProcessingType real() {
        return com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(name());
    }
}
