/*
 * Holds shared static state: folder paths under external storage, and screen width and height
 * fields that other code assigns and reads.
 */
package com.solrivex.wireless.util;

import android.os.Environment;

public class Const {

    public static final String DEFAULT_IMAGE_FOLDER = Environment.getExternalStorageDirectory() + "/solrivex";
    public static final String DEFAULT_IMAGECACHE_FOLDER = DEFAULT_IMAGE_FOLDER + "/cache";

    public static final String DEFAULT_TEMPIMAGE_FOLDER = DEFAULT_IMAGE_FOLDER + "/temp";

    public static int phonewidth;
    public static int phoneheight;
}
