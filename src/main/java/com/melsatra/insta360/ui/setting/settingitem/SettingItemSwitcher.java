/*
 * Settings row with an on/off switch. Subclasses report the current state and apply a change given
 * the fragment, the switch and the new value. Secondary text defaults to null and the update flag
 * to false.
 */
package com.melsatra.insta360.ui.setting.settingitem;

import android.widget.CompoundButton;

import com.melsatra.insta360.ui.setting.SettingFragment;

public abstract class SettingItemSwitcher extends SettingItem {

    public abstract String getPrimaryText();

    public String getSecondaryText() {
        return null;
    }

    public boolean hasUpdate() {
        return false;
    }

    public abstract boolean isSwitcherOn();

    public abstract void setSwitcherOn(SettingFragment fragment, CompoundButton switcher, boolean isChecked);

}
