/*
 * Row that shows the current language as its value and opens the language selection screen when
 * tapped.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;

public class SettingItemLanguage extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.language);
    }

    /**
     * Read from AirLanguageManager on each call rather than cached, so a later call reflects a
     * newly selected language.
     */
    @Override
    public String getValueText() {
        return AirLanguageManager.getInstance().getCurrentLanguage().getLanguageText();
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        Intent intent = new Intent(settingFragment.getActivity(), SettingSelectionActivity.class);
        // The selection type extra tells SettingSelectionActivity to list languages.
        intent.putExtra("setting_selection_type",
                SettingSelectionActivity.OperateType.TYPE_LANGUAGE);
        settingFragment.getActivity().startActivity(intent);
    }

}
