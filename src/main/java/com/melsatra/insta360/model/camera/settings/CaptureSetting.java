/*
 * Lists the settings-bar entries in display order, flags each as a switch or a chooser, and gives
 * the icon resources the bar draws.
 */
package com.melsatra.insta360.model.camera.settings;

import com.melsatra.insta360.R;

/**
 * Entries of the capture-settings bar. RAW, HDR and LOG are switches ("special"); the others open a
 * chooser.
 */
public enum CaptureSetting {

    /**
     * The declaration order is the ordinal order, so reordering these constants changes what
     * values() returns.
     */
    WB(false), EV(false), SHUTTER(false), ISO(false), EXPOSURE(false), RAW(true), HDR(true), LOG(true), LATENCY(false), RESOLUTION(false), BITRATE(false);

    private final boolean mIsSpecial;

    CaptureSetting(boolean isSpecial) {
        mIsSpecial = isSpecial;
    }

    public boolean isSpecial() {
        return mIsSpecial;
    }

    /**
     * Returns the same drawable for every entry, just as getImageUnSelectedResId does for the
     * other state.
     */
    public int getImageSelectedResId() {
        return R.drawable.capture_setting_selected;
    }

    public int getImageUnSelectedResId() {
        return R.drawable.capture_setting_unselected;
    }
}
