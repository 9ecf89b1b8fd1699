/*
 * Base for mode toggle rows: each subclass stores its mode number in mMode when constructed, and
 * isSwitcherOn is true only when passed that same number.
 */
package com.melsatra.insta360one.ui.setting.timer;

import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerSwitcher extends SettingItem {

    public int mMode;

    public abstract String getPrimaryText();

    public String getSecondaryText() {
        return null;
    }

    public boolean hasUpdate() {
        return false;
    }

    public boolean isSwitcherOn(int mode) {
        return mMode == mode;
    }
}
