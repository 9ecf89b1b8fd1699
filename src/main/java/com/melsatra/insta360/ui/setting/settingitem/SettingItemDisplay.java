/*
 * Settings row that only displays a primary text.
 */
package com.melsatra.insta360.ui.setting.settingitem;

public abstract class SettingItemDisplay extends SettingItem {

    public abstract String getPrimaryText();

}
