/*
 * Contact row with a trailing image that, when tapped, opens a fixed social page URL, query string
 * included, in the app's web view screen.
 */
package com.melsatra.insta360one.ui.setting.contact;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.setting.SettingAboutContactActivity;

public class ContactItemWeibo extends ContactItem {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.official_weibo);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(final SettingAboutContactActivity settingAboutContactActivity) {
        // Unlike the other web view rows, this one launches from the activity itself, so it joins
        // the current task without FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(settingAboutContactActivity, WebviewActivity.class);
        intent.putExtra("webview_page_url", "http://weibo.com/vendor?refer_flag=1001030101_");
        settingAboutContactActivity.startActivity(intent);
    }
}
