/*
 * Returns 2^(10(v − 1)); a v of exactly 0 is returned as is, since the power would give about
 * 0.001.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ExponentialEaseIn implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return (float) ((v == 0.0) ? v : Math.pow(2, 10 * (v - 1)));
    }
}
