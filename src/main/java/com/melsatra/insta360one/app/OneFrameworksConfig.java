package com.melsatra.insta360one.app;

import android.app.Activity;

import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360one.launch.activity.AppLinkLaunchActivity;
import com.melsatra.insta360one.launch.activity.SchemeLauncherActivity;
import com.melsatra.insta360one.main.MainActivity;
import com.melsatra.insta360one.splash.SplashActivity;

/**
 * Supplies the app's name and storage directory to the shared framework and reacts when the app's
 * last activity is destroyed.
 */
public class OneFrameworksConfig extends FrameworksConfig {

    @Override
    public void onAllActivityDestroyed(Activity activityLastDestroyed) {
        super.onAllActivityDestroyed(activityLastDestroyed);

        // If the last destroyed activity is none of these four, MainActivity is launched from it,
        // so finishing any other screen last brings the main screen back.
        boolean isNotSpecialActivity = !(activityLastDestroyed instanceof SplashActivity) &&
                !(activityLastDestroyed instanceof MainActivity) &&
                !(activityLastDestroyed instanceof AppLinkLaunchActivity) &&
                !(activityLastDestroyed instanceof SchemeLauncherActivity);

        if (isNotSpecialActivity) {
            MainActivity.launch(activityLastDestroyed);
        }
    }

    @Override
    public String getAppName() {
        return "insta360one";
    }

    @Override
    public String getAppDirectory() {
        return "/Insta360One/";
    }

}
