/*
 * Contact row with a trailing image that, when tapped, opens the official web site URL inside the
 * app's web view screen.
 */
package com.melsatra.insta360one.ui.setting.contact;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.setting.SettingAboutContactActivity;

public class ContactItemWebSite extends ContactItem {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.official_site);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(final SettingAboutContactActivity settingAboutContactActivity) {
        Intent intent = new Intent(AirApplication.getInstance(), WebviewActivity.class);
        intent.putExtra("webview_page_url", "http://www.vendor.example/");
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; without it Android
        // rejects the launch from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AirApplication.getInstance().startActivity(intent);
    }
}
