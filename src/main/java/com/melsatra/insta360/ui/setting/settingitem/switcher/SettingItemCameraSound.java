/*
 * Switch row whose on state is the inverse of the camera singleton's mute flag, so on means sound
 * is enabled. Toggling writes the negated value back to the camera and then posts a settings
 * update event with code -107.
 */
package com.melsatra.insta360.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirSettingUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemSwitcher;

import org.greenrobot.eventbus.EventBus;

public class SettingItemCameraSound extends SettingItemSwitcher {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_camera_sound_title);
    }

    @Override
    public boolean isSwitcherOn() {
        boolean mute = AirCamera.getInstance().isMute();
        sLogger.d("SettingItemCameraSound isOn: " + mute);
        // The value is inverted so that the switch shows on when the camera is not muted; the log
        // line above prints the raw mute value, not the switch state.
        return !mute;
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        AirCamera.getInstance().setMute(!isOn);
        AirSettingUpdateEvent event = new AirSettingUpdateEvent(-107);
        EventBus.getDefault().post(event);
    }
}
