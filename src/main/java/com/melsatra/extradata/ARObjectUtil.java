/*
 * Reports whether the media file at a path has a specific camera-type string in its metadata,
 * parsing that metadata synchronously when absent; one check also requires a frame rate above 100.
 */
package com.melsatra.extradata;

import android.text.TextUtils;

public class ARObjectUtil {

    private static boolean isOneCamera(ARObject arObject) {
        return TextUtils.equals(arObject.getCameraType(), "Insta360 ONE");
    }

    public static boolean is120fpsVideo(String path) {
        ARObject arObject = ARObject.create(path);
        // Parse only if metadata is missing, blocking the caller.
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }

        // A 120 fps clip passes; 60 fps fails.
        return isOneCamera(arObject) && arObject.getFrameRate() > 100;
    }

    public static boolean isVideoOfOne(String path){
        ARObject arObject = ARObject.create(path);
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }

        return isOneCamera(arObject);
    }
}
