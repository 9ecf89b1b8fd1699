/*
 * Settings row used as a section header, showing only a group title.
 */
package com.melsatra.insta360.ui.setting.settingitem;

public abstract class SettingItemGroupTitle extends SettingItem {

    public abstract String getGroupTitle();

}
