/*
 * Maps each exposure mode to the number sent to the camera and a display-name string, with one
 * shared pair of icons for the enabled and disabled states.
 */
package com.melsatra.insta360.model.camera.settings;

import com.melsatra.insta360.R;

/**
 * Exposure modes; mValue is the mode the camera takes.
 */
public enum Exposure {

    AUTO(0, R.string.exposure_auto),
    MANUAL(1, R.string.exposure_manual),
    ISO_FIRST(2, R.string.exposure_iso_first),
    SHUTTER_FIRST(3, R.string.exposure_shutter_first);

    public final int mValue;
    public final int mNameResId;
    /**
     * These are the same drawables for every constant, so the icon shows only the state, not which
     * mode it is.
     */
    public final int mIconResIdEnabled = R.drawable.capture_setting_selected;
    public final int mIconResIdDisabled = R.drawable.capture_setting_unselected;

    Exposure(int value, int nameResId) {
        mValue = value;
        mNameResId = nameResId;
    }
}
