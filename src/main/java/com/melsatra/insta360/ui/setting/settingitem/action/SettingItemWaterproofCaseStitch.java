/*
 * A settings row for waterproof case stitching with a title and a description line; tapping it
 * hands the host activity to the stitching screen's static launch method.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.mvp.view.SettingWaterproofCaseStitchActivity;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemWaterproofCaseStitch extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_desc);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // The screen is started through its own launch helper rather than an intent built here, so
        // any extras it needs are set there.
        SettingWaterproofCaseStitchActivity.launch(settingFragment.getActivity());
    }

}
