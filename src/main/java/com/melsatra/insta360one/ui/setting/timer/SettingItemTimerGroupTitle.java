/*
 * Abstract heading row whose subclasses supply only a group title string.
 */
package com.melsatra.insta360one.ui.setting.timer;

import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;

public abstract class SettingItemTimerGroupTitle extends SettingItem {

    public abstract String getGroupTitle();
}
