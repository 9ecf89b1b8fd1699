/*
 * Shows a fixed account name as the value and, on tap, opens SettingAboutContactWechatActivity,
 * keeping the default hasAfterImage of false.
 */
package com.melsatra.insta360.ui.setting.contact;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingAboutContactActivity;
import com.melsatra.insta360.ui.setting.SettingAboutContactWechatActivity;

public class ContactItemWecat extends ContactItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.official_weixin);
    }

    @Override
    public String getValueText() {
        return "Vendor_official";
    }

    @Override
    public void doAction(SettingAboutContactActivity activity) {
        // The passed activity is the context, so the new screen joins the current task and needs
        // no FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(activity, SettingAboutContactWechatActivity.class);
        activity.startActivity(intent);
    }

}
