/*
 * The email row, shown as text with an arrow and a label from string resources. A tap opens
 * EmailActivity with the current value under KEY_EMAIL.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.user.EmailActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ProfileItemEmail extends ProfileItem {

    public ProfileItemEmail() {
        mShowArrow = true;
        mType = TYPE_STRING;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.email);
    }


    @Override
    public void onClick(Context context) {
        final Intent intent = new Intent(context, EmailActivity.class);
        // The current address goes along so the opened screen can start from it; it is null if
        // setValue never ran.
        intent.putExtra(KEY_EMAIL, mValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}
