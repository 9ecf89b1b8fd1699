/*
 * Tappable setting row: subclasses supply a label and doAction, and may add secondary text, a
 * value text or an update flag, which default to null, null and false.
 */
package com.melsatra.insta360one.ui.setting.settingitem;

import com.melsatra.insta360one.ui.setting.SettingFragment;

public abstract class SettingItemAction extends SettingItem {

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

    public abstract void doAction(SettingFragment settingFragment);

}
