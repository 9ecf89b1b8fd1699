/*
 * Two-choice selection between internal storage at position 0 and external storage at position 1,
 * backed by the boolean preference setting_storage_location, where true means internal. Labels
 * show available and total size in GB, or a missing-card text when no secondary storage exists.
 * isEnable and getSecondaryText add a per-row enabled state and subtitle. A switch to internal
 * happens at once, while a switch to external first asks for confirmation in a dialog. Either
 * switch writes the preference and then posts three EventBus events so listeners can react to the
 * new location and redraw.
 */
package com.melsatra.insta360one.ui.setting.selection;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirSettingSelectionUpdateEvent;
import com.melsatra.insta360one.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class SelectionItemStorage extends SelectionItem {

    private static final String DIALOG_STORAGE = "dialog_storage";
    /**
     * These constants fix which position is which row; size() returns 2 to match them.
     */
    private static final int INTERNAL = 0, EXTERNAL = 1;

    @Override
    public String getPrimaryText(int position) {
        // Any position other than INTERNAL is treated as the external row.
        if (position == INTERNAL) {
            // The format string receives the available size first, then the total, both converted
            // to GB.
            return AirApplication.getInstance().getString(
                    R.string.internal_storage_item_title,
                    SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageAvailableSize(), SystemUtils.StorageUnit.GB),
                    SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageTotalSize(), SystemUtils.StorageUnit.GB));
        } else {
            if (SystemUtils.isSecondaryStorageAvailable()) {
                return AirApplication.getInstance().getString(
                        R.string.external_storage_item_title,
                        SystemUtils.convertStorageUnit(SystemUtils.getSecondaryStorageAvailableSize(), SystemUtils.StorageUnit.GB),
                        SystemUtils.convertStorageUnit(SystemUtils.getSecondaryStorageTotalSize(), SystemUtils.StorageUnit.GB));
            } else {
                return AirApplication.getInstance().getString(R.string.external_storage_missing_item_title);
            }
        }
    }

    @Override
    public boolean isChecked(int position) {
        // Defaults to true, so with no saved value the internal row is the checked one.
        boolean storage = SharedPreferenceUtils.getBoolean("setting_storage_location", true);
        // Exactly one of the two rows is checked for either preference value.
        return (storage && position == INTERNAL) || (!storage && position == EXTERNAL);
    }

    public boolean isEnable(int position) {
        // The internal row is always enabled; the external row is enabled only while secondary
        // storage is present.
        return position == EXTERNAL ? SystemUtils.isSecondaryStorageAvailable() : true;
    }

    @Override
    public void doAction(final SettingSelectionActivity settingSelectionActivity, int position) {
        if (position == INTERNAL) {
            // Tapping the row that is already selected does nothing, so no events are posted when
            // nothing changes.
            if (!isChecked(position)) {
                // The preference is written before the events go out, so subscribers that read it
                // see the new location.
                SharedPreferenceUtils.setBoolean("setting_storage_location", true);
                EventBus.getDefault().post(new AirSettingStorageChangedEvent(-105));
                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirSettingSelectionUpdateEvent(-108));
            }
        } else {
            if (!isChecked(position)) {
                // Warn about slow SD card speed before switching to external storage
                AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
                airConfirmDialog.setIcon(R.drawable.all_ic_problem)
                        .setTitle(R.string.sdcard_rw_speed_low_title)
                        .setDescription(R.string.sdcard_rw_speed_low_text)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                // The switch to external happens only here; cancelling leaves the
                                // preference and the checked row unchanged.
                                SharedPreferenceUtils.setBoolean("setting_storage_location", false);
                                EventBus.getDefault().post(new AirSettingStorageChangedEvent(-105));
                                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                                EventBus.getDefault().post(new AirSettingSelectionUpdateEvent(-108));
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
                // The dialog is a fragment shown through the activity's support fragment manager
                // under the DIALOG_STORAGE tag.
                airConfirmDialog.show(settingSelectionActivity.getSupportFragmentManager(), DIALOG_STORAGE);
            }
        }
    }

    @Override
    public int size() {
        return 2;
    }

    public String getSecondaryText(int position) {
        // Unlike getPrimaryText, the subtitle does not depend on whether secondary storage is
        // present.
        if (position == INTERNAL) {
            return AirApplication.getInstance().getString(R.string.internal_storage_item_text);
        } else {
            return AirApplication.getInstance().getString(R.string.external_storage_item_text);
        }
    }
}
