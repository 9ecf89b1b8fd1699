/*
 * Profile row of image type with an arrow and a baseline. A tap opens the system image picker from
 * the hosting activity.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

/**
 * Avatar row: shows the avatar image and, on tap, lets the user pick a picture; ProfileActivity
 * takes the pick back under request code 1008 and crops it in CropPortraitActivity.
 */
public class ProfileItemAvatar extends ProfileItem {

    public ProfileItemAvatar() {
        mShowArrow = true;
        mType = TYPE_IMAGE;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.avatar);
    }

    @Override
    public void onClick(Context context) {
        // The context must be an Activity, because the pick comes back to it under request code
        // 1008. Any other context fails the cast.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, 1008);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}
