/*
 * Header row whose subclasses supply the title of a settings group.
 */
package com.melsatra.insta360one.ui.setting.settingitem;

public abstract class SettingItemGroupTitle extends SettingItem {

    public abstract String getGroupTitle();

}
