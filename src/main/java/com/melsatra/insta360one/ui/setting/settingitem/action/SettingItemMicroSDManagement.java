/*
 * Row labelled with the microSD management title; tapping it starts
 * SettingMicroSDManagementActivity from the hosting fragment's activity, passing no extras.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.SettingMicroSDManagementActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;

public class SettingItemMicroSDManagement extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_micro_sd_management_title);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // The activity is taken from the fragment at tap time, so the fragment must still be
        // attached when doAction runs.
        Intent intent = new Intent(settingFragment.getActivity(), SettingMicroSDManagementActivity.class);
        settingFragment.getActivity().startActivity(intent);
    }

}
