/*
 * Settings row that runs an action when tapped. Secondary text and value text default to null, and
 * the update flag defaults to false.
 */
package com.melsatra.insta360.ui.setting.settingitem;

import com.melsatra.insta360.ui.setting.SettingFragment;

public abstract class SettingItemAction extends SettingItem {

    public abstract String getPrimaryText();

    public String getSecondaryText() {
        return null;
    }

    public String getValueText() {
        return null;
    }

    public boolean hasUpdate() {
        return false;
    }

    public abstract void doAction(SettingFragment fragment);

}
