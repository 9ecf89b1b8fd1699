/*
 * Labels a row with the official_facebook string, turns on hasAfterImage, and on tap opens a fixed
 * page in the app's WebviewActivity, passing the URL under the webview_page_url extra.
 */
package com.melsatra.insta360.ui.setting.contact;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.setting.SettingAboutContactActivity;

public class ContactItemFacebook extends ContactItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.official_facebook);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(SettingAboutContactActivity activity) {
        // The intent is built and started from the application context rather than the passed
        // activity, which Android accepts only with the FLAG_ACTIVITY_NEW_TASK flag added below.
        Intent intent = new Intent(FrameworksApplication.getInstance(), WebviewActivity.class);
        intent.putExtra("webview_page_url", "https://www.facebook.com/VendorOfficial/");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FrameworksApplication.getInstance().startActivity(intent);
    }

}
