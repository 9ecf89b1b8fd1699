/*
 * Hooks the step where uCrop hands back its result, so the cropped file is uploaded as the avatar
 * before the normal result is returned.
 */
package com.melsatra.insta360.community.ui.user;

import android.net.Uri;

import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.yalantis.ucrop.UCropActivity;

/**
 * The avatar crop screen that ProfileActivity starts through uCrop: once the square is saved it
 * uploads the file as the new avatar; the profile screens reload on the AirCommunityUserUpdateEvent
 * that follows.
 */
public class CropPortraitActivity extends UCropActivity {

    @Override
    protected void setResultUri(Uri uri, float resultAspectRatio, int offsetX, int offsetY) {
        // The crop's file path is passed, not the Uri itself. The event id is not kept, so this
        // screen never waits for or reacts to the upload's reply.
        AirCommunityController.getInstance().uploadAvatar(FrameworksApplication.getInstance().getEventId(), uri.getPath());
        super.setResultUri(uri, resultAspectRatio, offsetX, offsetY);
    }
}
