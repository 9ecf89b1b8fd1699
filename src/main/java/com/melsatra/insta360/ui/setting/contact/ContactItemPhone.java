/*
 * Shows a fixed phone number and, on tap, hands that number to the activity's
 * checkCallPhonePermisson.
 */
package com.melsatra.insta360.ui.setting.contact;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingAboutContactActivity;

public class ContactItemPhone extends ContactItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.custom_phone);
    }

    @Override
    public String getValueText() {
        return "4005550100";
    }

    @Override
    public void doAction(SettingAboutContactActivity activity) {
        // This literal repeats the one in getValueText, so both must change together or the dialed
        // number will differ from the one shown.
        String number = "4005550100";
        activity.checkCallPhonePermisson(number);
    }

}
