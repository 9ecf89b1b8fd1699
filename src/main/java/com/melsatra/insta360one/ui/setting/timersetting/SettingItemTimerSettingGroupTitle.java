/*
 * Abstract heading row for the timer setting screen, which supplies only a group title.
 */
package com.melsatra.insta360one.ui.setting.timersetting;

import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerSettingGroupTitle extends SettingItem {

    public abstract String getGroupTitle();
}
