/*
 * Contact row that shows a fixed phone number; tapping passes that number to the activity's
 * permission check instead of dialing directly.
 */
package com.melsatra.insta360one.ui.setting.contact;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAboutContactActivity;

public class ContactItemPhone extends ContactItem {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.custom_phone);
    }

    @Override
    public String getValueText() {
        return "4000000000";
    }

    @Override
    public void doAction(final SettingAboutContactActivity settingAboutContactActivity) {
        // This literal is separate from the one in getValueText, so the shown and dialed numbers
        // stay equal only if both are edited together.
        settingAboutContactActivity.checkCallPhonePermisson("4000000000");
    }
}
