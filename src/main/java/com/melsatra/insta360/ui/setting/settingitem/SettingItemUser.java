/*
 * Settings row type with no members of its own. It keeps the inherited enabled state of true.
 */
package com.melsatra.insta360.ui.setting.settingitem;

public class SettingItemUser extends SettingItem {

}
