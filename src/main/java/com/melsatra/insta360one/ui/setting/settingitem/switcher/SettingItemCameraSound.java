/*
 * Defines the camera sound toggle, which maps the switch onto the camera's mute flag in inverted
 * form, so on means not muted. Each change is written to the camera singleton and followed by a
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

public class SettingItemCameraSound extends SettingItemSwitcher {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_camera_sound_title);
    }

    @Override
    public boolean isSwitcherOn() {
        boolean mute = AirCamera.getInstance().isMute();
        // The logged value is the mute flag before inversion, so a logged true means the switch is
        // shown as off.
        sLogger.d("SettingItemCameraSound isOn: " + mute);
        return !mute;
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        //sound: true---false(mute);  false---true
        //mute: true---false;  false---true(mute)
        AirCamera.getInstance().setMute(!isOn);
        // Uses the same -107 code as the other camera toggles and is posted after the mute flag
        // has been changed.
        EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
    }
}
