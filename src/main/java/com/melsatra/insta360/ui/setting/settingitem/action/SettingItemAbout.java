/*
 * A settings row that shows the localized "about" label and, when tapped, opens the about screen
 * from the host activity of the settings fragment. Its update flag combines two version checks, so
 * the row reports an update when either the app or the camera firmware has a later version
 * available.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360.util.AppVersionUtils;
import com.melsatra.insta360.util.FirmwareVersionUtils;

public class SettingItemAbout extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.about);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        Intent intent = new Intent(settingFragment.getActivity(), SettingAboutActivity.class);
        settingFragment.getActivity().startActivity(intent);
    }

    @Override
    public boolean hasUpdate() {
        // Short-circuit OR: the firmware version check runs only when no later app version is
        // found.
        return AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion();
    }

}
