/*
 * A settings row that shows whether internal or external storage is chosen, read from a stored
 * boolean, and opens the shared selection screen in storage mode when tapped.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemStorageLocation extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.storage_location);
    }

    @Override
    public String getValueText() {
        // The preference defaults to true, so with no stored value the row reads internal storage;
        // a stored false shows external storage.
        return SharedPreferenceUtils.getBoolean("setting_storage_location", true) ? FrameworksStringUtils.getInstance().getString(R.string.internal_storage) : FrameworksStringUtils.getInstance().getString(R.string.external_storage);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        Intent intent = new Intent(settingFragment.getActivity(), SettingSelectionActivity.class);
        // This extra selects the storage list in the selection activity that the language row also
        // opens.
        intent.putExtra("setting_selection_type", SettingSelectionActivity.OperateType.TYPE_STORAGE);
        settingFragment.getActivity().startActivity(intent);
    }

}
