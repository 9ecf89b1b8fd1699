/*
 * A little-star strategy that passes its parent the fixed arguments 100, 650, -1, -1, 0.
 */
package com.melsatra.insta360.ui.view.player;

import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

public class FishEye2LittleStartStrategy extends LittleStarStrategy {

    public FishEye2LittleStartStrategy() {
        super(100, 650, -1, -1, 0);
    }
}
