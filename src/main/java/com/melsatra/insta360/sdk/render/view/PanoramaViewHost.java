/*
 * Lists the calls PanoramaView makes on its rendering child, so one wrapper can drive either child
 * class; setSurfaceRenderer may throw IllegalStateException.
 */
package com.melsatra.insta360.sdk.render.view;

import android.graphics.Bitmap;

import org.rajawali3d.f.b;

public interface PanoramaViewHost {
    void onResume();

    void setDrawingCacheEnabled(boolean drawingCacheEnabled);

    Bitmap getDrawingCache();

    void setFrameRate(double framerate);

    void setRenderMode(int renderMode);

    void setSurfaceRenderer(b renderer) throws IllegalStateException;

    void onPause();
}
