/*
 * Row that opens SettingAboutActivity and flags an update when a newer app or firmware version is
 * known.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAboutActivity;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360one.util.AppVersionUtils;
import com.melsatra.insta360one.util.FirmwareVersionUtils;

public class SettingItemAbout extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.about);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // The fragment must be attached, since getActivity supplies both the intent context and
        // the launcher.
        Intent intent = new Intent(settingFragment.getActivity(), SettingAboutActivity.class);
        settingFragment.getActivity().startActivity(intent);
    }

    /**
     * True if either AppVersionUtils or FirmwareVersionUtils reports a later version; the app
     * check runs first and skips the firmware check when it already holds.
     */
    @Override
    public boolean hasUpdate() {
        return AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion();
    }

}
