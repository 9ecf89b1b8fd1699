/*
 * Defines the 60 fps video toggle row. Its state is read from and written to the camera singleton,
 * and each change is recorded for analytics and then announced with a settings-update event.
 */
package com.melsatra.insta360one.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemSwitcher;

import org.greenrobot.eventbus.EventBus;

public class SettingItem60FPSVideo extends SettingItemSwitcher {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_60_fps_video_title);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_60_fps_video_description);
    }

    @Override
    public boolean isSwitcherOn() {
        // Reads the flag from the camera model on each call and logs it, so the switch shows the
        // camera's current value rather than one kept in this item.
        boolean isOn = AirCamera.getInstance().is60Fps1280P();
        sLogger.d("SettingItem60FPSVideo isOn: " + isOn);
        return isOn;
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        UmengSettingAnalystic.setting60FPS(isOn);
        AirCamera.getInstance().set60Fps1280P(isOn);
        // Posts the same update code, -107, that the other camera-backed toggles use, and only
        // after the new value has been set on the camera.
        EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
    }
}
