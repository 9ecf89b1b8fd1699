/*
 * Toggle setting row: subclasses report the current state through isSwitcherOn and apply a change
 * in setSwitcherOn, while secondary text and the update flag default to null and false.
 */
package com.melsatra.insta360one.ui.setting.settingitem;

import android.widget.CompoundButton;

import com.melsatra.insta360one.ui.setting.SettingFragment;

public abstract class SettingItemSwitcher extends SettingItem {

    public abstract String getPrimaryText();

    public String getSecondaryText() {
        return null;
    }

    public boolean hasUpdate() {
        return false;
    }

    public abstract boolean isSwitcherOn();

    public abstract void setSwitcherOn(SettingFragment settingFragment, CompoundButton buttonView,
                                       boolean isChecked);

}
