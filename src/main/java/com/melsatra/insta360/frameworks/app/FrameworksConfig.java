/*
 * Default hook object returned by FrameworksApplication.createFrameworksConfig: its callbacks do
 * nothing and its getters return fixed values, so subclasses override only what they need.
 */
package com.melsatra.insta360.frameworks.app;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

public class FrameworksConfig {

    public void onAllActivityDestroyed(Activity activityLastDestroyed) {

    }

    public void onActivityResult(FrameworksActivity activity, int requestCode, int resultCode, Intent data) {

    }

    public String getAppName() {
        return "default app name";
    }

    public String getAppDirectory() {
        return "/Insta360Default/";
    }
}
