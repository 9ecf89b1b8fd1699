/*
 * Contact row that shows a trailing image and, when clicked, opens the contact activity from the
 * About activity.
 */
package com.melsatra.insta360one.ui.setting.about;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAboutActivity;
import com.melsatra.insta360one.ui.setting.SettingAboutContactActivity;

public class AboutItemContact extends AboutItem {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.contact);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(SettingAboutActivity activity) {
        // Started from an activity context, so no new-task flag is needed, unlike
        // AboutItemFacebook.
        Intent intent = new Intent(activity, SettingAboutContactActivity.class);
        activity.startActivity(intent);
    }
}
