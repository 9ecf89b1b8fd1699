/*
 * Reads the Facebook app id from the app's string resources and passes it to the Facebook SDK. It
 * needs the application instance, so it can run only after that exists.
 */
package com.melsatra.insta360.model.application;

import com.facebook.FacebookSdk;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

/**
 * Hands the share SDKs their platform keys once, at application start (WeChat, Weibo and QQ get
 * theirs where the application registers them).
 */
public class SharePlatforms {

    public static void initAll() {
        FacebookSdk.setApplicationId(FrameworksApplication.getInstance().getString(R.string.facebook_app_id));
    }
}
