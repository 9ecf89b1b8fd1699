/*
 * Returns sin(vπ/2), fast at first and flat at 1; 0.5 gives about 0.707.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class SineEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return (float) (Math.sin(v * Math.PI / 2));
    }
}
