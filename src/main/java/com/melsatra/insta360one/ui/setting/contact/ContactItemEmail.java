/*
 * Contact row that shows a support mail address chosen by the current app language and, when
 * tapped, opens a mail composer addressed to that same address.
 */
package com.melsatra.insta360one.ui.setting.contact;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.ui.setting.SettingAboutContactActivity;

public class ContactItemEmail extends ContactItem {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.custom_mail);
    }

    @Override
    public String getValueText() {
        String email;
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            email = "kefu@support.example";
        } else {
            email = "service@support.example";
        }
        return email;
    }

    @Override
    public void doAction(final SettingAboutContactActivity settingAboutContactActivity) {
        String email;
        // Repeats the language test from getValueText, so the shown and the used address match
        // only while both branches stay identical; a change to one must be copied to the other.
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            email = "kefu@support.example";
        } else {
            email = "service@support.example";
        }
        Intent data = new Intent();
        // ACTION_SENDTO with a mailto: URI limits the handlers to apps that send email rather than
        // general share targets.
        data.setAction(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + email));
        try {
            // Launched from the activity, so no new-task flag is needed.
            settingAboutContactActivity.startActivity(data);
        } catch (ActivityNotFoundException e) {
            // No mail app is installed; the address stays visible in the row.
        }
    }
}
