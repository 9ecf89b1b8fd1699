/*
 * Base for contact rows: each gives a label and a tap action run on the contact activity, while
 * value text defaults to empty and hasAfterImage to false.
 */
package com.melsatra.insta360.ui.setting.contact;

import com.melsatra.insta360.ui.setting.SettingAboutContactActivity;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;

public abstract class ContactItem extends SettingItem {

    public abstract String getPrimaryText();

    public String getValueText() {
        return "";
    }

    public boolean hasAfterImage() {
        return false;
    }

    public abstract void doAction(SettingAboutContactActivity activity);

}
