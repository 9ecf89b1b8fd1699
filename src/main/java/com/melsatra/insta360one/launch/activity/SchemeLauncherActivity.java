/*
 * Receives a custom-scheme intent, forwards its URI and finishes at once. If the application
 * reports more than one launched activity, the URI goes to a new SchemeLauncher; otherwise to the
 * splash screen with the URI as target. Unlike the app-link activity, the data URI is not
 * null-checked here; SchemeLauncher.launch logs and returns false on a null URI.
 */
package com.melsatra.insta360one.launch.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one.launch.SchemeLauncher;
import com.melsatra.insta360one.splash.SplashActivity;

public class SchemeLauncherActivity extends FrameworksActivity {
    private static final Logger sLogger = Logger.getLogger(SchemeLauncherActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent();

        // Runs whether or not handleIntent returned early.
        finish();
    }

    private void handleIntent() {
        final Intent scheme = getIntent();
        if (null == scheme) {
            sLogger.e("SchemeLauncher failed : Illegal Param");
            return;
        }

        // if application activity not launch yet, should run splash page launch
        if (null != FrameworksApplication.getInstance() &&
                FrameworksApplication.getInstance().getLaunchedActivityCount() > 1) {
            SchemeLauncher
                    launcher = new SchemeLauncher();
            // The launch result is ignored, so a rejected or unknown URI just closes this
            // activity.
            launcher.launch(this, getIntent().getData());
        } else {
            SplashActivity.launchSplacshAndTarget(this, getIntent().getData());
        }
    }
}
