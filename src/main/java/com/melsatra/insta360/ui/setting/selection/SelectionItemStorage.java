/*
 * Offers two storage locations, internal at index 0 and external at index 1. The choice lives in
 * the "setting_storage_location" boolean preference, where true means internal. Labels show
 * available and total size in GB, and the external entry is disabled when no secondary storage is
 * present. A change posts three events, in order: storage changed, setting update and selection
 * update. Switching to external first asks for confirmation.
 */
package com.melsatra.insta360.ui.setting.selection;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirSettingSelectionUpdateEvent;
import com.melsatra.insta360.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360.event.AirSettingUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class SelectionItemStorage extends SelectionItem {

    private static final String DIALOG_STORAGE = "dialog_storage";

    /**
     * Fixed positions in the list, which match the count returned by size().
     */
    private static final int INTERNAL = 0;
    private static final int EXTERNAL = 1;

    @Override
    public String getPrimaryText(int position) {
        // Formats free and total primary storage, both converted to GB, into one title string.
        if (position == INTERNAL) {
            return FrameworksStringUtils.getInstance().getString(R.string.internal_storage_item_title,
                    SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageAvailableSize(), SystemUtils.StorageUnit.GB),
                    SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageTotalSize(), SystemUtils.StorageUnit.GB));
        } else {
            // When no card is present, the external row shows a missing-storage title instead of
            // sizes.
            if (SystemUtils.isSecondaryStorageAvailable()) {
                return FrameworksStringUtils.getInstance().getString(R.string.external_storage_item_title,
                        SystemUtils.convertStorageUnit(SystemUtils.getSecondaryStorageAvailableSize(), SystemUtils.StorageUnit.GB),
                        SystemUtils.convertStorageUnit(SystemUtils.getSecondaryStorageTotalSize(), SystemUtils.StorageUnit.GB));
            } else {
                return FrameworksStringUtils.getInstance().getString(R.string.external_storage_missing_item_title);
            }
        }
    }

    /**
     * Any position other than INTERNAL gets the external description.
     */
    public String getSecondaryText(int position) {
        if (position == INTERNAL) {
            return FrameworksStringUtils.getInstance().getString(R.string.internal_storage_item_text);
        } else {
            return FrameworksStringUtils.getInstance().getString(R.string.external_storage_item_text);
        }
    }

    @Override
    public boolean isChecked(int position) {
        // Defaults to true, so internal storage counts as chosen until the preference is first
        // written.
        boolean isInternaStorage = SharedPreferenceUtils.getBoolean("setting_storage_location", true);
        // Exactly one of the two positions is checked. For example, with the preference false,
        // position 1 returns true and position 0 returns false.
        return isInternaStorage && position == INTERNAL || !isInternaStorage && position == EXTERNAL;
    }

    /**
     * Only the external row can be disabled, and only while secondary storage is unavailable.
     */
    public boolean isEnable(int position) {
        if (position == EXTERNAL) {
            return SystemUtils.isSecondaryStorageAvailable();
        }
        return true;
    }

    @Override
    public void doAction(SettingSelectionActivity activity, int position) {
        if (position == INTERNAL) {

            // Selecting the row that is already checked writes nothing and posts no events.
            if (!isChecked(position)) {
                SharedPreferenceUtils.setBoolean("setting_storage_location", true);

                EventBus.getDefault().post(new AirSettingStorageChangedEvent(-105));
                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirSettingSelectionUpdateEvent(-108));
            }

        } else {
            // Moving to external storage needs confirmation. The preference and events change only
            // in onConfirmClicked, and cancelling leaves the setting as it was.
            if (!isChecked(position)) {
                AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
                airConfirmDialog.setIcon(R.drawable.all_ic_problem)
                        .setTitle(R.string.sdcard_rw_speed_low_title)
                        .setDescription(R.string.sdcard_rw_speed_low_text)
                        .setAirConfirmDialogButtonClickListener(
                                new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onConfirmClicked() {
                                        SharedPreferenceUtils.setBoolean("setting_storage_location", false);

                                        EventBus.getDefault().post(new AirSettingStorageChangedEvent(-105));
                                        EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                                        EventBus.getDefault().post(new AirSettingSelectionUpdateEvent(-108));
                                    }

                                    @Override
                                    public void onCancelClicked() {

                                    }

                                });
                // Shown through the activity's support fragment manager under the DIALOG_STORAGE
                // tag.
                airConfirmDialog.show(activity.getSupportFragmentManager(), DIALOG_STORAGE);
            }
        }

    }

    @Override
    public int size() {
        return 2;
    }

}
