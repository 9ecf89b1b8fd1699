/*
 * Base for tappable rows on the timer screen. Subclasses supply the primary text and an action run
 * against SettingTimerActivity; value text and secondary text default to null and hasUpdate to
 * false.
 */
package com.melsatra.insta360.ui.setting.timer;

import com.melsatra.insta360.ui.setting.SettingTimerActivity;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerAction extends SettingItem {

    public String getValueText() {
        return null;
    }

    public String getSecondaryText() {
        return null;
    }

    public boolean hasUpdate() {
        return false;
    }

    public abstract void doAction(SettingTimerActivity activity);

    public abstract String getPrimaryText();
}
