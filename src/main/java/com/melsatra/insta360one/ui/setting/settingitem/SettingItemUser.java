/*
 * Concrete setting item with no behaviour beyond the base defaults.
 */
package com.melsatra.insta360one.ui.setting.settingitem;

public class SettingItemUser extends SettingItem {

}
