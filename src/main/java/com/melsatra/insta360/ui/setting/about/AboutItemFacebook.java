/*
 * Row with a trailing image that opens the official Facebook page inside the app's
 * WebviewActivity.
 */
package com.melsatra.insta360.ui.setting.about;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;

public class AboutItemFacebook extends AboutItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.official_facebook);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(SettingAboutActivity activity) {
        // The intent is built and started from the application context, not the activity, so
        // FLAG_ACTIVITY_NEW_TASK must be set; without it Android refuses to start an activity from
        // a non-activity context.
        Intent intent = new Intent(FrameworksApplication.getInstance(), WebviewActivity.class);
        // The page address is passed to WebviewActivity in the extra named webview_page_url.
        intent.putExtra("webview_page_url", "https://social.example/ExampleOfficial/");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FrameworksApplication.getInstance().startActivity(intent);
    }

}
