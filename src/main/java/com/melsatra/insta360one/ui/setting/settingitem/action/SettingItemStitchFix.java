/*
 * Defines the settings row that opens the stitch-correction screen, but only while the camera
 * singleton reports it is ready; its label comes from the app's string resources.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.SettingStitchActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;

public class SettingItemStitchFix extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.redress);
    }

    @Override
    public boolean isEnabled() {
        // Read on every call, so the row's enabled state follows the camera's readiness at the
        // moment the list asks.
        boolean ready = AirCamera.getInstance().isReady();
        return ready;
    }

    @Override
    public void doAction(SettingFragment fragment) {
        // Readiness is checked again at tap time, so a tap made after the camera stops being ready
        // starts nothing.
        if (isEnabled()) {
            Activity activity = fragment.getActivity();
            Intent intent = new Intent(activity, SettingStitchActivity.class);
            activity.startActivity(intent);
        }
    }

}
