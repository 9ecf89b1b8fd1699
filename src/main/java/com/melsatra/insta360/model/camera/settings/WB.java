/*
 * Maps each white balance preset to the number the camera receives and to a name string. All
 * presets share one enabled icon and one disabled icon.
 */
package com.melsatra.insta360.model.camera.settings;

import com.melsatra.insta360.R;

/**
 * White balance presets; mValue is the preset the camera takes.
 */
public enum WB {

    AUTO(0, R.string.wb_auto),
    SUNNY(1, R.string.wb_sunny),
    CLOUDY(2, R.string.wb_cloudy),
    INCANDESCENT(3, R.string.wb_incandescent),
    FLUORESCENT(4, R.string.wb_fluorescent),
    SUNRISE(5, R.string.wb_sunrise);

    /**
     * The values run 0 to 5 in declaration order but are stored explicitly, so reordering the
     * constants does not change what is sent.
     */
    public final int mValue;
    public final int mNameResId;
    public final int mIconResIdEnabled = R.drawable.capture_setting_selected;
    public final int mIconResIdDisabled = R.drawable.capture_setting_unselected;

    WB(int value, int nameResId) {
        mValue = value;
        mNameResId = nameResId;
    }
}
