/*
 * Adapts base view e to PanoramaViewHost, inheriting its methods; the constructor keeps the EGL
 * context while paused.
 */
package com.melsatra.insta360.sdk.render.view;

import android.content.Context;

import org.rajawali3d.f.e;

class PanoramaTextureView extends e implements PanoramaViewHost {
    public PanoramaTextureView(Context context) {
        super(context);
        setPreserveEGLContextOnPause(true);
    }
}
