/*
 * Plays video on a flat model with gesture control turned off. Resetting settings returns gyro,
 * logo, filter, beauty, purple removal and antishake to their defaults, keeping the current
 * watermark setting.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

/**
 * 普通视频
 */

public class PanoramaPlayerView extends BasePlayerView {

    public PanoramaPlayerView(Context context) {
        super(context);
    }

    public PanoramaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanoramaPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

    @Override
    protected boolean needSpherical() {
        return false;
    }

    /**
     * The manual gyro matrix gets the default value rather than null, and the watermark keeps its
     * current state instead of returning to a default.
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
