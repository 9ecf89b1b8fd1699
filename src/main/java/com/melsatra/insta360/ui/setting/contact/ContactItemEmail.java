/*
 * Shows a support email address chosen by the current app language and, on tap, asks the system to
 * compose mail to that same address. The language test is repeated in both methods, so the two
 * branches must stay identical or the shown and mailed addresses will differ.
 */
package com.melsatra.insta360.ui.setting.contact;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.ui.setting.SettingAboutContactActivity;

public class ContactItemEmail extends ContactItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.custom_mail);
    }

    @Override
    public String getValueText() {
        String email;
        // The language is read on every call rather than cached, so the address follows whichever
        // language is active when the row is drawn.
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            email = "kefu@support.example";
        } else {
            email = "service@support.example";
        }
        return email;
    }

    @Override
    public void doAction(SettingAboutContactActivity activity) {
        String email;
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            email = "kefu@support.example";
        } else {
            email = "service@support.example";
        }
        Intent intent = new Intent();
        // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept email.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app is installed; the address stays visible in the row.
        }
    }

}
