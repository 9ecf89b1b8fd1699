/*
 * Switch row mirroring a log-recording flag held on the camera singleton. isSwitcherOn reads the
 * flag and logs it at debug level. setSwitcherOn writes the flag and then posts a settings update
 * event with code -107, the same sequence the other camera-backed switches follow, without an
 * analytics call.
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

public class SettingItemLogVideo extends SettingItemSwitcher {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_log_video_title);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_log_video_description);
    }

    @Override
    public boolean isSwitcherOn() {
        boolean isOn = AirCamera.getInstance().isIndividualRecordLog();
        sLogger.d("SettingItemLogVideo isOn: " + isOn);
        return isOn;
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        // The camera flag is set before the event is posted, so anything that reads the flag after
        // receiving the event sees the new value.
        AirCamera.getInstance().setIndividualRecordLog(isOn);
        AirSettingUpdateEvent event = new AirSettingUpdateEvent(-107);
        EventBus.getDefault().post(event);
    }
}
