/*
 * Defines a settings row whose title and description come from string resources and which opens
 * the timer settings screen on tap.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.SettingTimerActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;

public class SettingItemTimer extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_timer_title);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_timer_description);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        // No extras are passed, and the launch is not gated by any readiness check, unlike the
        // stitch row.
        Intent intent = new Intent(fragment.getActivity(), SettingTimerActivity.class);
        fragment.getActivity().startActivity(intent);
    }
}
