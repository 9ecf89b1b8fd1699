/*
 * Reports how many bytes the app may still write on the file system that holds the given path.
 */
package com.melsatra.insta360.imagecache.cache;

import java.io.File;

public class Utils {

    /**
     * Bytes free for this app on the file system holding path.
     */
    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }
}
