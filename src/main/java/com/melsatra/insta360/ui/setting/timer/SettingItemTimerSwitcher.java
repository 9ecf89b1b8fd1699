/*
 * Base for toggle rows on the timer screen: each subclass fixes mMode, and isSwitcherOn is true
 * only when the given mode equals it.
 */
package com.melsatra.insta360.ui.setting.timer;

import com.melsatra.insta360.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerSwitcher extends SettingItem {

    public int mMode;

    public String getSecondaryText() {
        return null;
    }

    public boolean hasUpdate() {
        return false;
    }

    public abstract String getPrimaryText();

    public boolean isSwitcherOn(int mode) {
        return mMode == mode;
    }
}
