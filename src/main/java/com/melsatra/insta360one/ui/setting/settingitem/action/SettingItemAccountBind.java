/*
 * Row labelled with the account binding string that launches SettingAccountBindActivity from the
 * hosting fragment's activity.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAccountBindActivity;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;

public class SettingItemAccountBind extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.account_bind);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // getActivity is called twice and must return the attached activity both times; a detached
        // fragment returns null here.
        Intent intent = new Intent(settingFragment.getActivity(), SettingAccountBindActivity.class);
        settingFragment.getActivity().startActivity(intent);
    }

}
