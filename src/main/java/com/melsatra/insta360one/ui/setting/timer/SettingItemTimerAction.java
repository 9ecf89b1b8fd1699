/*
 * Base for tappable rows on the timer screen. Subclasses supply a primary text and a doAction that
 * runs with the SettingTimerActivity. Secondary text and value text default to null, and hasUpdate
 * defaults to false.
 */
package com.melsatra.insta360one.ui.setting.timer;

import com.melsatra.insta360one.ui.setting.SettingTimerActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerAction extends SettingItem {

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

    public abstract void doAction(SettingTimerActivity settingTimerActivity);
}
