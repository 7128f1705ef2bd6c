/*
 * Stand-in for the repackaged Universal Image Loader (com.copy.nostra13.universalimageloader): a thin
 * class that hands on to the real library, com.nostra13.universalimageloader:universal-image-loader:1.9.5.
 */
package com.copy.nostra13.universalimageloader.cache.disc.naming;

/** Disk-cache file names from the MD5 of the image URI (the real generator). */
public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
