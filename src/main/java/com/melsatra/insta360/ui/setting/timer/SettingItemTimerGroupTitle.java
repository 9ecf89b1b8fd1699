/*
 * Base for heading rows on the timer screen; subclasses return the heading text.
 */
package com.melsatra.insta360.ui.setting.timer;

import com.melsatra.insta360.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerGroupTitle extends SettingItem {

    public abstract String getGroupTitle();
}
