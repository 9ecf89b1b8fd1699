/*
 * Defines the storage-location settings row: its value text reflects a stored boolean preference,
 * and tapping it opens the shared selection screen tagged for storage.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

public class SettingItemStorageLocation extends SettingItemAction {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.storage_location);
    }

    @Override
    public String getValueText() {
        // A missing preference defaults to true, so a fresh install shows the internal storage
        // label; false shows the external storage label.
        boolean isInternalStorage = SharedPreferenceUtils.getBoolean("setting_storage_location", true);
        return isInternalStorage ? AirApplication.getInstance().getResources().getString(R.string.internal_storage) : AirApplication.getInstance().getResources().getString(R.string.external_storage);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SettingSelectionActivity.class);
        // Tags the launch with the storage operate type so the shared selection activity can tell
        // this request apart from its other uses.
        intent.putExtra("setting_selection_type", SettingSelectionActivity.OperateType.TYPE_STORAGE);
        fragment.getActivity().startActivity(intent);
    }
}
