/*
 * Base for tappable rows on the timer settings screen. Besides text and doAction, each subclass
 * reports whether the user changed its value from the initial one (isVerifyCameraParams) and which
 * value to apply (getVerifyCameraParamsValue), chosen or initial.
 */
package com.melsatra.insta360.ui.setting.timersetting;

import com.melsatra.insta360.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerSettingAction extends SettingItem {

    public String getValueText() {
        return null;
    }

    public String getSecondaryText() {
        return null;
    }

    public boolean hasUpdate() {
        return false;
    }

    public abstract void doAction(SettingTimerSettingActivity activity);

    public abstract String getPrimaryText();

    public abstract boolean isVerifyCameraParams();
    public abstract int getVerifyCameraParamsValue();
}
