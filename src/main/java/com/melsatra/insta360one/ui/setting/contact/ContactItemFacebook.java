/*
 * Contact row with a trailing image that, when tapped, opens a fixed social page URL inside the
 * app's web view screen.
 */
package com.melsatra.insta360one.ui.setting.contact;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.setting.SettingAboutContactActivity;

public class ContactItemFacebook extends ContactItem {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.official_facebook);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(final SettingAboutContactActivity settingAboutContactActivity) {
        Intent intent = new Intent(AirApplication.getInstance(), WebviewActivity.class);
        intent.putExtra("webview_page_url", "https://www.facebook.com/VendorOfficial/");
        // The intent is started from the application context, not an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that; removing it makes startActivity fail.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AirApplication.getInstance().startActivity(intent);
    }
}
