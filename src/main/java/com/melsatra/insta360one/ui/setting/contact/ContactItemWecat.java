/*
 * Contact row that shows a fixed account name as its value; tapping opens a separate screen inside
 * the app instead of an external link.
 */
package com.melsatra.insta360one.ui.setting.contact;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAboutContactActivity;
import com.melsatra.insta360one.ui.setting.SettingAboutContactWechatActivity;

public class ContactItemWecat extends ContactItem {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.official_weixin);
    }

    @Override
    public String getValueText() {
        return "Vendor_official";
    }

    @Override
    public void doAction(final SettingAboutContactActivity settingAboutContactActivity) {
        // Built from the activity context, so the new screen stacks on top of the contact screen
        // in the same task and needs no new-task flag.
        Intent intent = new Intent(settingAboutContactActivity, SettingAboutContactWechatActivity.class);
        settingAboutContactActivity.startActivity(intent);
    }
}
