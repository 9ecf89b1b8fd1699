/*
 * Adapts base view d to PanoramaViewHost, inheriting the interface methods from it; both
 * constructors ask for the EGL context to be kept while paused.
 */
package com.melsatra.insta360.sdk.render.view;

import android.content.Context;
import android.util.AttributeSet;

import org.rajawali3d.f.d;

class PanoramaSurfaceView extends d implements PanoramaViewHost {

    public PanoramaSurfaceView(Context context) {
        super(context);
        setPreserveEGLContextOnPause(true);
    }

    public PanoramaSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPreserveEGLContextOnPause(true);
    }

}
