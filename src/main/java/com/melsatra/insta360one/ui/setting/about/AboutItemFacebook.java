/*
 * Official Facebook page row with a trailing image; a click opens the page in the app's
 * WebviewActivity.
 */
package com.melsatra.insta360one.ui.setting.about;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.setting.SettingAboutActivity;

public class AboutItemFacebook extends AboutItem {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.official_facebook);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(SettingAboutActivity activity) {
        Intent intent = new Intent(AirApplication.getInstance(), WebviewActivity.class);
        // The page address travels to WebviewActivity in the webview_page_url extra.
        intent.putExtra("webview_page_url", "https://www.facebook.com/ExampleCamOfficial/");
        // The start goes through the application context, which is not an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AirApplication.getInstance().startActivity(intent);
    }
}
