/*
 * Base for every settings row type. Rows are enabled unless a subclass overrides isEnabled.
 */
package com.melsatra.insta360.ui.setting.settingitem;

import com.melsatra.insta360.frameworks.log.Logger;

public abstract class SettingItem {

    /**
     * One static logger shared by all subclasses.
     */
    protected static Logger sLogger = Logger.getLogger(SettingItemSwitcher.class);

    public boolean isEnabled() {
        return true;
    }

}
