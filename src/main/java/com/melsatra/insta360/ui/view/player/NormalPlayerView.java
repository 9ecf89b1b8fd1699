/*
 * Plays video on a flat model with gesture control turned off. Resetting settings only reapplies
 * the current watermark setting.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

/**
 * 普通视频（对比3D）
 */

public class NormalPlayerView extends BasePlayerView {

    public NormalPlayerView(Context context) {
        super(context);
    }

    public NormalPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NormalPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * Unlike the panorama variants, no gyro, filter or logo defaults are restored here.
     */
    @Override
    protected void resetSettings() {
        setWatermarkEnabled(mIsWatermarkEnabled);
    }
}
