/*
 * Player view that renders with the little-star strategy from its first frame, and that on a
 * settings reset restores each default except the watermark.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

/**
 * 小行星效果
 */
public class LittleStarPlayerView extends BasePlayerView {

    public LittleStarPlayerView(Context context) {
        super(context);
    }

    public LittleStarPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LittleStarPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LittleStarPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new LittleStarStrategy();
    }

    @Override
    protected void resetSettings() {
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setStyleFilter(getStyleFilterDefault());
        setBeautyFilterLevel(getBeautyFilterLevelDefault());
        setRemovePurpleEnabled(isRemovePurpleEnabledDefault());
        setAntishakeEnabled(isAntishakeEnabledDefault());
        // The watermark is not reset to a default but reapplied from the view's current flag, so a
        // reset keeps whatever watermark state the view holds.
        setWatermarkEnabled(mIsWatermarkEnabled);
    }

}
