/*
 * Shows the official WeChat account name as fixed value text and opens the WeChat contact screen
 * on tap.
 */
package com.melsatra.insta360.ui.setting.about;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360.ui.setting.SettingAboutContactWechatActivity;

public class AboutItemWechat extends AboutItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.official_weixin);
    }

    @Override
    public String getValueText() {
        // Fixed text, not a string resource, so it is the same in every locale.
        return "Example_official";
    }

    @Override
    public void doAction(SettingAboutActivity activity) {
        // Started from the about activity, so the WeChat contact screen opens on top of it.
        Intent intent = new Intent(activity, SettingAboutContactWechatActivity.class);
        activity.startActivity(intent);
    }


}
