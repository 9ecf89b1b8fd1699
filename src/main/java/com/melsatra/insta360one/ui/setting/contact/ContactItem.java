/*
 * Base for rows on the contact screen: each subclass supplies a label and a tap action, and may
 * override the defaults of an empty value text and no trailing image.
 */
package com.melsatra.insta360one.ui.setting.contact;

import com.melsatra.insta360one.ui.setting.SettingAboutContactActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;

public abstract class ContactItem extends SettingItem {

    public String getValueText() {
        return "";
    }

    public boolean hasAfterImage() {
        return false;
    }

    public abstract String getPrimaryText();

    public abstract void doAction(final SettingAboutContactActivity settingAboutContactActivity);

}
