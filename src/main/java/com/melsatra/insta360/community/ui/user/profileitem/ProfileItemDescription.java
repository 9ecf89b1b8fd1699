/*
 * The description row, shown as text with an arrow and a label from string resources. A tap opens
 * DescriptionActivity, passing the current value under KEY_DESCRIPTION.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.user.DescriptionActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ProfileItemDescription extends ProfileItem {

    public ProfileItemDescription() {
        mShowArrow = true;
        mType = TYPE_STRING;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.describe);
    }


    @Override
    public void onClick(Context context) {
        final Intent intent = new Intent(context, DescriptionActivity.class);
        // Passes mValue as it is; if setValue was never called, the extra is null.
        intent.putExtra(KEY_DESCRIPTION, mValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}
