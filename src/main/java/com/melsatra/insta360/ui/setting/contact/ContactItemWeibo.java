/*
 * Labels the row with the official_weibo string, turns on hasAfterImage, and on tap opens a fixed
 * page URL in WebviewActivity via the webview_page_url extra.
 */
package com.melsatra.insta360.ui.setting.contact;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.setting.SettingAboutContactActivity;

public class ContactItemWeibo extends ContactItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.official_weibo);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(SettingAboutContactActivity activity) {
        // Unlike the Facebook and site rows, this launch starts from the passed activity, so no
        // FLAG_ACTIVITY_NEW_TASK is added.
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("webview_page_url", "http://weibo.com/vendor?refer_flag=1001030101_");
        activity.startActivity(intent);
    }

}
