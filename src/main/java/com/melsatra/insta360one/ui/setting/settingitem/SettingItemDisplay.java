/*
 * Setting row that only supplies primary text to display.
 */
package com.melsatra.insta360one.ui.setting.settingitem;

public abstract class SettingItemDisplay extends SettingItem {

    public abstract String getPrimaryText();

}
