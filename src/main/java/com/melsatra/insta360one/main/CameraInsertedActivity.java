/*
 * Handles the camera-inserted entry point and always finishes in onCreate. When AirCameraDetector
 * reports a camera, it initializes AirCamera. If the app had not been launched yet, it also starts
 * SplashActivity with an extra naming the capture start target for the main activity. With no
 * camera it starts nothing.
 */
package com.melsatra.insta360one.main;

import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.AirCameraDetector;
import com.melsatra.insta360one.splash.SplashActivity;

public class CameraInsertedActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(CameraInsertedActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, where this activity itself joins the app's activity list.
        boolean appLaunched = FrameworksApplication.getInstance().isAppLaunched();
        super.onCreate(savedInstanceState);
        sLogger.d("CameraInsertedActivity onCreate");

        // No camera: skips both initialization and splash and goes straight to finish().
        if (AirCameraDetector.isCameraInserted()) {
            sLogger.d("camera inserted");
            // Initialization happens whether or not the app was already launched; only the splash
            // start depends on appLaunched.
            AirCamera.getInstance().init();
            if (!appLaunched) {
                sLogger.d("start SplashActivity");
                Intent intent = new Intent(this, SplashActivity.class);
                // The extra key is a fixed string, and the value is the
                // MainActivity.StartActivity.CaptureActive entry.
                intent.putExtra("main_activity_start_activity", MainActivity.StartActivity.CaptureActive);
                startActivity(intent);
            }
        }

        finish();
    }

    /**
     * Returns false to the FrameworksActivity hook of this name, while onCreate finishes in every
     * path.
     */
    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }
}
