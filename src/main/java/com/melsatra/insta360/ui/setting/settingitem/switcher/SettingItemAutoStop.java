/*
 * Switch row for a boolean preference stored under "setting_auto_stop", which reads as on when the
 * key was never saved. Turning the switch on writes true at once. Turning it off writes nothing
 * yet and opens a confirmation dialog instead. Only the dialog's confirm button stores false;
 * cancelling posts a settings update event with code -107 and leaves the stored value as it was.
 */
package com.melsatra.insta360.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirSettingUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemSwitcher;

import org.greenrobot.eventbus.EventBus;

public class SettingItemAutoStop extends SettingItemSwitcher {

    /**
     * Tag under which the confirmation dialog is added to the activity's support fragment manager.
     */
    private static final String DIALOG_SETTING_AUTO_STOP = "dialog_setting_auto_stop";

    @Override
    public String getPrimaryText() {

        return FrameworksStringUtils.getInstance().getString(R.string.pause_long_video);
    }

    @Override
    public boolean isSwitcherOn() {
        return SharedPreferenceUtils.getBoolean("setting_auto_stop", true);
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        if (isOn) {
            SharedPreferenceUtils.setBoolean("setting_auto_stop", true);
        } else {
            // The preference is left unchanged here, and the dialog callbacks decide the outcome.
            showAlertDialog(fragment);
        }
    }

    private void showAlertDialog(SettingFragment fragment) {
        AirConfirmDialog warnDialog = new AirConfirmDialog();
        warnDialog.setIcon(R.drawable.camera_update)
                .setTitle(R.string.time_stop_desc)
                .setDescriptionVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        SharedPreferenceUtils.setBoolean("setting_auto_stop", false);
                    }

                    @Override
                    public void onCancelClicked() {
                        // Nothing is written on cancel, so isSwitcherOn keeps returning the stored
                        // value, and the update event is posted in place of a preference write.
                        AirSettingUpdateEvent event = new AirSettingUpdateEvent(-107);
                        EventBus.getDefault().post(event);
                    }
                })
                .show(fragment.getActivity().getSupportFragmentManager(), DIALOG_SETTING_AUTO_STOP);
    }
}
