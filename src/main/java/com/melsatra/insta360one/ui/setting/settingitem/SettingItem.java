/*
 * Base type for setting rows; items are enabled unless a subclass overrides isEnabled.
 */
package com.melsatra.insta360one.ui.setting.settingitem;

import com.melsatra.insta360one.util.Logger;

public abstract class SettingItem {

    protected static Logger sLogger = Logger.getLogger(SettingItemSwitcher.class);

    public boolean isEnabled() {
        return true;
    }

}
