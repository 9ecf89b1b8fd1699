/*
 * Base for heading rows on the timer settings screen; subclasses return the heading text.
 */
package com.melsatra.insta360.ui.setting.timersetting;

import com.melsatra.insta360.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerSettingGroupTitle extends SettingItem {

    public abstract String getGroupTitle();
}
