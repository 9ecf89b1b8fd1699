/*
 * Row labelled with the Weibo binding string; it returns the same null value text as the base
 * class, and its doAction does nothing when the row is tapped.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;

public class SettingItemBindWeibo extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.weibo_bind);
    }

    @Override
    public String getValueText() {
        return null;
    }

    @Override
    public void doAction(SettingFragment settingFragment) {

    }

}
