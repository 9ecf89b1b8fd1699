/*
 * The nickname row, shown as text with an arrow and a label from string resources. A tap opens
 * NickNameActivity with the current value under KEY_NICK_NAME.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.user.NickNameActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ProfileItemName extends ProfileItem {

    public ProfileItemName() {
        mShowArrow = true;
        mType = TYPE_STRING;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.nickname);
    }


    @Override
    public void onClick(Context context) {
        final Intent intent = new Intent(context, NickNameActivity.class);
        // The current name goes along so the opened screen can start from it; it is null if
        // setValue never ran.
        intent.putExtra(KEY_NICK_NAME, mValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}
