/*
 * Answers frame-rate and camera-model questions for a media path from its ARObject metadata,
 * parsing that metadata synchronously when none is loaded yet. A metadata frame rate of 0 falls
 * back to the fps of a SourceFactory source, rounded to int.
 */
package com.melsatra.insta360.arutils.utils;

import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;

public class MetaUtil {

    /**
     * Only ONE files can pass. Example: a fallback fps of 119.88 rounds to 120, which is over 100,
     * so the result is true.
     */
    public static boolean is120fpsVideo(String path) {
        boolean result = false;
        ARObject ARObject = com.melsatra.extradata.ARObject.create(path);
        if (!ARObject.hasExtraMetaData()) {
            ARObject.syncParse();
        }
        if (isCameraOne(ARObject)) {
            int frameRate = ARObject.getFrameRate();
            if (frameRate == 0) {
                ISource source = SourceFactory.create(path);
                // A source that is not a video gives false without any frame-rate check.
                if (source.getType() != SOURCE_TYPE.VIDEO) {
                    return false;
                }
                VideoSource videoSource = (VideoSource) source;
                frameRate = (int) Math.round(videoSource.getFps());
            }
            result = frameRate > 100;
        }
        return result;
    }

    /**
     * Applies to any camera; accepted rates after rounding are 56 to 64, so 59.94 becomes 60 and
     * passes.
     */
    public static boolean is60fpsVideo(String path) {
        boolean result = false;
        ARObject ARObject = com.melsatra.extradata.ARObject.create(path);
        if (!ARObject.hasExtraMetaData()) {
            ARObject.syncParse();
        }
        int frameRate = ARObject.getFrameRate();
        if (frameRate == 0) {
            ISource source = SourceFactory.create(path);
            if (source.getType() != SOURCE_TYPE.VIDEO) {
                return false;
            }
            VideoSource videoSource = (VideoSource) source;
            frameRate = (int) Math.round(videoSource.getFps());
        }
        result = frameRate > 55 && frameRate < 65;
        return result;
    }

    public static boolean isVideoOfOne(String path) {
        ARObject arObject = ARObject.create(path);
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        return isCameraOne(arObject);
    }
    
    /**
     * TextUtils.equals is null-safe, so a missing camera type yields false.
     */
    private static boolean isCameraOne(ARObject arObject) {
        return TextUtils.equals(arObject.getCameraType(), "Insta360 ONE");
    }
}
