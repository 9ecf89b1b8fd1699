/*
 * A settings row that shows the language label with the current language as its value, and opens
 * the shared selection screen in language mode when tapped.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemLanguage extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.language);
    }

    @Override
    public String getValueText() {
        // Read from the language manager on each call, so the value follows the language currently
        // in effect.
        return AirLanguageManager.getInstance().getCurrentLanguage().getLanguageText();
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        Intent intent = new Intent(settingFragment.getActivity(), SettingSelectionActivity.class);
        // The same selection activity serves several settings; this extra selects its language
        // list instead of the storage list.
        intent.putExtra("setting_selection_type", SettingSelectionActivity.OperateType.TYPE_LANGUAGE);
        settingFragment.getActivity().startActivity(intent);
    }

}
