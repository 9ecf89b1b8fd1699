/*
 * Switch row mirroring a raw-capture flag held on the camera singleton, with its title and
 * description taken from string resources. Reading the state queries the camera and logs the
 * result. Toggling writes the flag to the camera first and then posts a settings update event with
 * code -107.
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

public class SettingItemRawPhoto extends SettingItemSwitcher {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_raw_photo_title);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_raw_photo_description);
    }

    @Override
    public boolean isSwitcherOn() {
        boolean isOn = AirCamera.getInstance().isIndividualCaptureRaw();
        // Logged at info level, unlike the debug-level logging in the sibling camera switches.
        sLogger.i("isSwitcherOn SettingItemRawPhoto isOn: " + isOn);
        return isOn;
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        // Writing the flag before posting keeps the camera state and the event in step for any
        // reader of the flag.
        AirCamera.getInstance().setIndividualCaptureRaw(isOn);
        AirSettingUpdateEvent event = new AirSettingUpdateEvent(-107);
        EventBus.getDefault().post(event);
    }

}
