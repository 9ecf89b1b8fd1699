/*
 * Defines the log video toggle, backed by the camera singleton's individual record-log flag.
 * Reading queries the camera and logs the value; writing sets the flag and then posts a
 * settings-update event.
 */
package com.melsatra.insta360one.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemSwitcher;

import org.greenrobot.eventbus.EventBus;

public class SettingItemLogVideo extends SettingItemSwitcher {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_log_video_title);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_log_video_description);
    }

    @Override
    public boolean isSwitcherOn() {
        // Queried on each call, so the switch shows the camera's value at bind time rather than a
        // copy held by this item.
        boolean isOn = AirCamera.getInstance().isIndividualRecordLog();
        sLogger.d("SettingItemLogVideo isOn: " + isOn);
        return isOn;
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        AirCamera.getInstance().setIndividualRecordLog(isOn);
        // Posted only after the flag is set, with the same -107 code used by the sibling camera
        // toggles.
        EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
    }
}
