/*
 * Row with a trailing image that opens the contact screen when tapped.
 */
package com.melsatra.insta360.ui.setting.about;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360.ui.setting.SettingAboutContactActivity;

public class AboutItemContact extends AboutItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.contact);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(SettingAboutActivity activity) {
        // Built from the about activity and started from it, so the contact screen opens on top of
        // it in the same task.
        Intent intent = new Intent(activity, SettingAboutContactActivity.class);
        activity.startActivity(intent);
    }

}
