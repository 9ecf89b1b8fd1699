/*
 * Follows half a cosine wave, 0.5·(1 − cos(vπ)), slow at both ends; 0.5 gives 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class SineEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return (float) (0.5f * (1 - Math.cos(v * Math.PI)));
    }
}
