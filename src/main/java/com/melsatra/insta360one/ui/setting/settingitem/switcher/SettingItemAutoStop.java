/*
 * Defines the auto-stop recording toggle, which is stored in shared preferences and is on by
 * default. Turning it on saves at once, while turning it off only opens a confirmation dialog. The
 * preference becomes false only on confirm, and cancelling posts a settings-update event instead.
 */
package com.melsatra.insta360one.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemSwitcher;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 录制自动停止
 */
public class SettingItemAutoStop extends SettingItemSwitcher {

    /**
     * Fragment-manager tag under which the confirmation dialog is shown.
     */
    private static final String DIALOG_SETTING_AUTO_STOP = "dialog_setting_auto_stop";

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.pause_long_video);
    }

    @Override
    public boolean isSwitcherOn() {
        // A missing key reads as true, so auto-stop stays enabled until the user confirms turning
        // it off.
        return SharedPreferenceUtils.getBoolean("setting_auto_stop", true);
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        // Switching off leaves the stored value true here; it becomes false only in
        // onConfirmClicked.
        if (isOn) {
            SharedPreferenceUtils.setBoolean("setting_auto_stop", true);
        } else {
            showAlertDialog(fragment);
        }
    }

    private void showAlertDialog(SettingFragment fragment) {
        // Shown through the host activity's support fragment manager, with an icon and a title and
        // the description line hidden.
        new AirConfirmDialog()
                .setIcon(R.drawable.camera_update)
                .setTitle(R.string.time_stop_desc)
                .setDescriptionVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        //set setting false
                        SharedPreferenceUtils.setBoolean("setting_auto_stop", false);
                    }

                    @Override
                    public void onCancelClicked() {
                        //update the setting UI
                        EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                    }
                })
                .show(fragment.getActivity().getSupportFragmentManager(), DIALOG_SETTING_AUTO_STOP);
    }

}
