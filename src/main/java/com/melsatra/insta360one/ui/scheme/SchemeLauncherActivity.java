/*
 * Routes the intent's data URI from a scheme link and then closes itself right away, the same way
 * AppLinkLaunchActivity does. When the application reports more than one launched activity,
 * SchemeLauncher handles the URI; otherwise it goes through SplashActivity.launchSplacshAndTarget.
 * Only a null intent is rejected; a null data URI is still passed on to either route.
 */
package com.melsatra.insta360one.ui.scheme;

import android.os.Bundle;

import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.scheme.SchemeLauncher;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.main.SplashActivity;
import com.melsatra.insta360one.util.Logger;

public class SchemeLauncherActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(SchemeLauncherActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        finish();
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }

    private void handleIntent() {
        if (getIntent() == null) {
            sLogger.e("SchemeLauncher failed : Illegal Param");
        } else {
            // A null application instance counts as not launched and takes the splash route.
            if (AirApplication.getInstance() != null && AirApplication.getInstance().getLaunchedActivityCount() > 1) {
                // app is launched
                SchemeLauncher launcher = new SchemeLauncher();
                launcher.launch(this, getIntent().getData());
            } else {
                SplashActivity.launchSplacshAndTarget(this, getIntent().getData());
            }
        }
    }

}
