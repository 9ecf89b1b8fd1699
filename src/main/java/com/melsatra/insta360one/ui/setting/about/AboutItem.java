/*
 * Base for rows on the About settings screen. By default a row has no update badge, no value text
 * and no trailing image; subclasses supply the title and the click action.
 */
package com.melsatra.insta360one.ui.setting.about;

import com.melsatra.insta360one.ui.setting.SettingAboutActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;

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
