/*
 * Receives an app link, hands its data URI to one of two routes, and closes itself right away.
 * onCreate runs handleIntent and then finish, so this activity never stays on screen. handleIntent
 * passes the intent's data to parseUri, which stops on a null intent or a null URI. When the
 * application instance reports more than one launched activity, SchemeLauncher handles the URI at
 * once; otherwise the URI goes to SplashActivity.launchSplacshAndTarget.
 */
package com.melsatra.insta360one.ui.scheme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.scheme.SchemeLauncher;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.main.SplashActivity;
import com.melsatra.insta360one.util.Logger;

public class AppLinkLaunchActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(AppLinkLaunchActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        finish();
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        // Always false here, since onCreate finishes this activity straight after routing the
        // link.
        return false;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            sLogger.e("AppLink launch activity failed : intent is null");
            return;
        } else {
            parseUri(intent.getData());
        }
    }

    private void parseUri(Uri data) {
        if (data == null) {
            sLogger.e("AppLink launch activity failed : data is null");
            return;
        }

        // A count of 2 or more takes the direct route; a null application instance or a count of 0
        // or 1 falls to the splash route.
        if (AirApplication.getInstance() != null && AirApplication.getInstance().getLaunchedActivityCount() > 1) {
            // app is launched
            SchemeLauncher launcher = new SchemeLauncher();
            launcher.launch(this, data);
        } else {
            // This is the same URI that parseUri received as data and already checked for null.
            SplashActivity.launchSplacshAndTarget(this, getIntent().getData());
        }
    }
}
