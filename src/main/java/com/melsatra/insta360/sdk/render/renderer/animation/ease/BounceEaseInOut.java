/*
 * Scales BounceEaseIn into the first half and BounceEaseOut into the second, each at half height,
 * so both sides give 0.5 at input 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BounceEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float input) {
        if (input < 0.5)
        {
            return 0.5f * new BounceEaseIn().getInterpolation(input * 2);
        }
        return 0.5f * new BounceEaseOut().getInterpolation(input * 2 - 1) + 0.5f;
    }
}
