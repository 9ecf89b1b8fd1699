/*
 * Labels a row with the official_site string, turns on hasAfterImage, and on tap opens a fixed
 * site URL in the app's WebviewActivity through the webview_page_url extra.
 */
package com.melsatra.insta360.ui.setting.contact;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.setting.SettingAboutContactActivity;

public class ContactItemWebSite extends ContactItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.official_site);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(SettingAboutContactActivity activity) {
        // Starting from the application context instead of the passed activity is why
        // FLAG_ACTIVITY_NEW_TASK is required below; without it Android refuses the launch.
        Intent intent = new Intent(FrameworksApplication.getInstance(), WebviewActivity.class);
        intent.putExtra("webview_page_url", "http://www.vendor.example/");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FrameworksApplication.getInstance().startActivity(intent);
    }

}
