/*
 * Mirrors BounceEaseOut as 1 − out(1 − input), so bounces come at the start; a new BounceEaseOut
 * is built on each call.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BounceEaseIn implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float input) {
        return 1 - new BounceEaseOut().getInterpolation(1 - input);
    }
}
