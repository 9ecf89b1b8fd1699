/*
 * A settings row labelled with the microSD management title; tapping it opens the card management
 * screen through an explicit intent from the host activity of the settings fragment.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.SettingMicroSDManagementActivity;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemMicroSDManagement extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // Started without extras or a result request.
        Intent intent = new Intent(settingFragment.getActivity(), SettingMicroSDManagementActivity.class);
        settingFragment.getActivity().startActivity(intent);
    }

}
