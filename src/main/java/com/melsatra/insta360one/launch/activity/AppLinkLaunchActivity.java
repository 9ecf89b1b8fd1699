/*
 * Receives an app-link intent and finishes at once after forwarding its URI. handleIntent pulls
 * the data URI, and parseUri picks a route. If the application reports more than one launched
 * activity, the URI goes straight to a new SchemeLauncher. Otherwise it goes to the splash screen
 * together with the target URI.
 */
package com.melsatra.insta360one.launch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one.launch.SchemeLauncher;
import com.melsatra.insta360one.splash.SplashActivity;

public class AppLinkLaunchActivity extends FrameworksActivity {
    private static final Logger sLogger = Logger.getLogger(AppLinkLaunchActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent();

        // Finishes in every path, including after the null checks log and return early.
        finish();
    }

    private void handleIntent() {
        final Intent intent = getIntent();
        if (null == intent) {
            sLogger.e("AppLink launch activity failed : intent is null");
            return;
        }

        parseUri(intent.getData());
    }

    private void parseUri(Uri data) {
        if (null == data) {
            sLogger.e("AppLink launch activity failed : data is null");
            return;
        }

        // if application activity not launch yet, should run splash page launch
        if (null != FrameworksApplication.getInstance() &&
                FrameworksApplication.getInstance().getLaunchedActivityCount() > 1) {
            // A fresh launcher per intent still shares the static throttle state. The boolean
            // result is ignored.
            SchemeLauncher launcher = new SchemeLauncher();
            launcher.launch(this, data);
        } else {
            // getIntent().getData() here is the same URI already checked as data.
            SplashActivity.launchSplacshAndTarget(this, getIntent().getData());
        }
    }
}
