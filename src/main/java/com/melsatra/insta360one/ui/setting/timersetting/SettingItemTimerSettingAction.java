/*
 * Base for tappable rows on the timer setting screen. In the subclasses here, isVerifyCameraParams
 * reports whether the user confirmed a value different from the starting one.
 * getVerifyCameraParamsValue returns the value to apply, whether it was changed or not.
 */
package com.melsatra.insta360one.ui.setting.timersetting;

import com.melsatra.insta360one.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerSettingAction extends SettingItem {

    public abstract String getPrimaryText();

    public String getSecondaryText() {
        return null;
    }

    public boolean hasUpdate() {
        return false;
    }

    public String getValueText() {
        return null;
    }

    public abstract void doAction(SettingTimerSettingActivity settingTimerActivity);

    public abstract boolean isVerifyCameraParams();

    public abstract int getVerifyCameraParamsValue();

}
