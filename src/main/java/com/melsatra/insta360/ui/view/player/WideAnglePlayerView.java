/*
 * Shows a video for attribute display with the default gesture controller, but with vertical
 * gestures turned off. The initial render effect is FishEye2LittleStartStrategy. Resetting
 * settings returns gyro, logo, filters, purple removal and antishake to their defaults while
 * keeping the current watermark setting.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

/**
 * 属性展示专用。
 */

public class WideAnglePlayerView extends BasePlayerView {

    public WideAnglePlayerView(Context context) {
        super(context);
    }

    public WideAnglePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WideAnglePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WideAnglePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // Turns off vertical gesture movement, leaving other gestures as the base controller sets
        // them.
        gestureController.setVerticalEnabled(false);
        return gestureController;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new FishEye2LittleStartStrategy();
    }

    /**
     * Same reset sequence as the panorama view: the manual gyro matrix gets its default, not null,
     * and the watermark keeps its current state.
     */
    @Override
    protected void resetSettings() {
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setStyleFilter(getStyleFilterDefault());
        setBeautyFilterLevel(getBeautyFilterLevelDefault());
        setRemovePurpleEnabled(isRemovePurpleEnabledDefault());
        setAntishakeEnabled(isAntishakeEnabledDefault());
        setWatermarkEnabled(mIsWatermarkEnabled);
    }
}
