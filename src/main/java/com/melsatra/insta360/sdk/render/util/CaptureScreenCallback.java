/*
 * Receives each captured bitmap, or null when reading or converting the pixels threw.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

public interface CaptureScreenCallback {
    void onCapture(Bitmap bitmap);
}
