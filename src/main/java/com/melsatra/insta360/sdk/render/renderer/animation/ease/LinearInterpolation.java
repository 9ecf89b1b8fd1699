/*
 * Passes the input fraction through unchanged, giving constant-speed progress with no easing.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class LinearInterpolation implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
