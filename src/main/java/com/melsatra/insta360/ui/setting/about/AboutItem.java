/*
 * Base for rows of the about screen: by default a row reports no update, no value text and no
 * trailing image, so subclasses override only what they show, plus a label and a tap action.
 */
package com.melsatra.insta360.ui.setting.about;

import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;

public abstract class AboutItem extends SettingItem {

    public boolean hasUpdate() {
        return false;
    }

    public String getValueText() {
        return null;
    }

    public boolean hasAfterImage() {
        return false;
    }

    public abstract String getPrimaryText();

    public abstract void doAction(SettingAboutActivity activity);

}
