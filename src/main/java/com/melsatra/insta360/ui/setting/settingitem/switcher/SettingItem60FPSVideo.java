/*
 * Switch row that reads and writes a frame-rate flag on the shared camera singleton, with a title
 * and description from string resources. The switch state is read live from the camera object
 * rather than from preferences. Each toggle takes three steps in order: it records an analytics
 * event, updates the camera flag, and then posts a settings update event.
 */
package com.melsatra.insta360.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.event.AirSettingUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemSwitcher;

import org.greenrobot.eventbus.EventBus;

public class SettingItem60FPSVideo extends SettingItemSwitcher {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_60_fps_video_title);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_60_fps_video_description);
    }

    @Override
    public boolean isSwitcherOn() {
        boolean isOn = AirCamera.getInstance().is60Fps1280P();
        sLogger.d("SettingItem60FPSVideo isOn: " + isOn);
        return isOn;
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        UmengSettingAnalystic.setting60FPS(isOn);
        AirCamera.getInstance().set60Fps1280P(isOn);
        // The event carries code -107, the same code posted after a change by the other
        // camera-backed switches in this package.
        AirSettingUpdateEvent event = new AirSettingUpdateEvent(-107);
        EventBus.getDefault().post(event);
    }
}
