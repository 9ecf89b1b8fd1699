/*
 * Row labelled with the logo choice string; tapping it opens ChooseLogoActivity with no extras,
 * using the hosting fragment's activity.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.logo.ChooseLogoActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;

public class SettingItemChooseLogo extends SettingItemAction {

    /**
     * The label is resolved from resources on each call, so it follows the application's current
     * resources.
     */
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.logo_choose);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        Intent intent = new Intent(settingFragment.getActivity(), ChooseLogoActivity.class);
        settingFragment.getActivity().startActivity(intent);
    }

}
