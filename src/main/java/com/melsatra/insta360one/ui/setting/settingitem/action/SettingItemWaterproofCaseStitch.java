/*
 * Defines the waterproof-case stitching settings row, with its title and description read from
 * string resources.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.mvp.view.SettingWaterproofCaseStitchActivity;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;

public class SettingItemWaterproofCaseStitch extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.setting_waterproof);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getString(R.string.setting_waterproof_desc);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        // Launching is delegated to the target activity's static launch helper, given the
        // fragment's host activity, instead of building an Intent here.
        SettingWaterproofCaseStitchActivity.launch(fragment.getActivity());
    }
}
