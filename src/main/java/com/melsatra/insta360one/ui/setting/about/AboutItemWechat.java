/*
 * WeChat row that shows the official account name as fixed value text. A click opens the WeChat
 * contact activity from the About activity.
 */
package com.melsatra.insta360one.ui.setting.about;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAboutActivity;
import com.melsatra.insta360one.ui.setting.SettingAboutContactWechatActivity;

public class AboutItemWechat extends AboutItem {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.official_weixin);
    }

    @Override
    public String getValueText() {
        // A literal rather than a string resource, so it shows the same in every locale.
        return "ExampleCam_official";
    }

    @Override
    public void doAction(SettingAboutActivity activity) {
        Intent intent = new Intent(activity, SettingAboutContactWechatActivity.class);
        activity.startActivity(intent);
    }
}
