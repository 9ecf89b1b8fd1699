/*
 * A settings row for the stitching correction screen that is enabled only while the camera reports
 * ready, and that opens that screen on tap only when the same readiness check passes.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.SettingStitchActivity;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemStitchFix extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.redress);
    }

    @Override
    public boolean isEnabled() {
        // Evaluated on each call, so the row's state follows the camera's current readiness.
        return AirCamera.getInstance().isReady();
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // Checked again at tap time, so a stale enabled row cannot open the screen after the
        // camera stops being ready.
        if (isEnabled()) {
            final Activity activity = settingFragment.getActivity();
            Intent intent = new Intent(activity, SettingStitchActivity.class);
            activity.startActivity(intent);
        }
    }
}
