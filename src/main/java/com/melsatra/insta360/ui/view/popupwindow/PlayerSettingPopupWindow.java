/*
 * Builds a popup of player options made of switch rows and tap-only action entries. The owner
 * shows or hides each row and sets switch states through the setters, then receives user actions
 * through one IPlayerSettingChanged listener. Both onClick and onCheckedChanged route events by
 * comparing the source view's id with the cached fields. The download entry works as a small state
 * machine: setDownloadFromCameraStatus picks its label and whether it can be tapped, and
 * setDownloadFromCameraProgress updates the percentage only while the status is DOWNLOADING.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

/**
 * Acts as its own click and checked-change listener, so every switch and action view funnels into
 * the two dispatch methods below.
 */
public class PlayerSettingPopupWindow extends PopupWindow implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * View references are looked up once in the constructor from the inflated layout, and the
     * dispatch methods tell them apart only by their ids.
     */
    private ImageView mClose;
    private TextView mDelete;
    private TextView mFileInfo;
    private SwitchCompat mRotation;
    private SwitchCompat mVRMode;
    private SwitchCompat mLogo;
    private SwitchCompat mAntiShake;
    private SwitchCompat mAutoFix;
    private SwitchCompat mRemovePurple;
    private SwitchCompat mSeamless;
    private TextView mDownloadFromCamera;
    /**
     * Row containers toggled by the set...Visibility methods; hiding one hides the whole row
     * rather than only its control.
     */
    private LinearLayout mAntiShakeItem;
    private LinearLayout mAutoFixItem;
    private LinearLayout mManualFixItem;
    private LinearLayout mRotationItem;
    private LinearLayout mVrItem;
    private LinearLayout mRemovePurpleItem;
    private LinearLayout mDownloadFromCameraItem;
    private LinearLayout mLogoItem;
    private LinearLayout mSeamlessItem;
    private TextView mSeamlessText;
    private LinearLayout mWaterproofItem;

    /**
     * Last percentage received while downloading; it keeps its value across status changes, so
     * entering DOWNLOADING again shows whatever was stored before.
     */
    private int mCameraWorkDownloadProgress;
    /**
     * Null until setDownloadFromCameraStatus is first called, so progress updates sent before that
     * are dropped.
     */
    private CameraWorkDownloadStatus mCameraWorkDownloadStatus;

    /**
     * Single receiver for all user actions; while it is null both dispatch methods return at once,
     * so even the close button does nothing.
     */
    private IPlayerSettingChanged mPlayerSettingChangedListener;

    public PlayerSettingPopupWindow() {

        // Inflates with the application context, spans full width and wraps height; the final true
        // makes the popup focusable so it receives key events such as back.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout
                .popup_player_setting, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, true);

        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv6)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.waterproof_case_stitch));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv7)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.play_auto_level));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv4)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.play_logo));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv5)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.anti_shake));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_download_from_camera_button))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.player_download_from_camera_ok));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv8)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.play_manual_level));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv9)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.player_download_from_camera));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv2)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.rotation));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv3)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.glasses_mode));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv1)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.more_set));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_file_info_button)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.player_set_file_info));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_delete_button)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.delete));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv10)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.purple_boundary));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_seamless_text)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.settings_seamless));

        // A fresh window shows "0%" if it enters DOWNLOADING before any progress update arrives.
        mCameraWorkDownloadProgress = 0;

        mClose = (ImageView) getContentView().findViewById(R.id.popup_player_setting_close_button);
        mDelete = (TextView) getContentView().findViewById(R.id.popup_player_setting_delete_button);
        mFileInfo = (TextView) getContentView().findViewById(R.id.popup_player_setting_file_info_button);
        mRotation = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_rotation_button);
        mVRMode = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_vr_mode_button);
        mLogo = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_logo_button);
        mAntiShake = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_anti_shake_button);
        mAutoFix = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_auto_fix_button);
        mRemovePurple = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_remove_purple_button);
        mSeamless = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_seamless_button);
        mDownloadFromCamera = (TextView) getContentView().findViewById(R.id.popup_player_setting_download_from_camera_button);
        mAntiShakeItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_anti_shake_item);
        mAutoFixItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_auto_fix_item);
        mManualFixItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_manual_fix_item);
        mRotationItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_rotation_item);
        mVrItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_vr_item);
        mRemovePurpleItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_remove_purple_item);
        mDownloadFromCameraItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_download_from_camera_item);
        mLogoItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_logo_item);
        mSeamlessItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_seamless_item);
        mSeamlessText = (TextView) getContentView().findViewById(R.id.popup_player_setting_seamless_text);
        mWaterproofItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_waterproof_item);

        // The download button gets no listener here; setDownloadFromCameraStatus attaches or
        // removes it depending on the status.
        mClose.setOnClickListener(this);
        mManualFixItem.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mFileInfo.setOnClickListener(this);
        // Checked-change listeners also fire on programmatic setChecked, so the set...On methods
        // below report back to the listener whenever they change a state.
        mRotation.setOnCheckedChangeListener(this);
        mVRMode.setOnCheckedChangeListener(this);
        mAntiShake.setOnCheckedChangeListener(this);
        mAutoFix.setOnCheckedChangeListener(this);
        mRemovePurple.setOnCheckedChangeListener(this);
        mLogo.setOnCheckedChangeListener(this);
        mSeamless.setOnCheckedChangeListener(this);
        mWaterproofItem.setOnClickListener(this);

        // Outside touches dismiss the popup; the non-null background drawable goes with it because
        // older platform versions honour outside-touch dismissal only when the popup has a
        // background.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Disabling greys out the switch without changing its checked state or calling the listener.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotation.setEnabled(enabled);
    }

    /**
     * setChecked calls onCheckedChanged only when the state really changes; with a listener set,
     * setting true on an unchecked switch reports onRotationChanged(true) back to the owner.
     */
    public void setRotationOn(boolean isOn) {
        mRotation.setChecked(isOn);
    }

    public void setVRModeOn(boolean isOn) {
        mVRMode.setChecked(isOn);
    }

    public void setLogoOn(boolean isOn) {
        mLogo.setChecked(isOn);
    }

    public void setAntiShakeOn(boolean isOn) {
        mAntiShake.setChecked(isOn);
    }

    public void setAutoFixOn(boolean isOn) {
        mAutoFix.setChecked(isOn);
    }

    public void setRemovePurpleOn(boolean isOn) {
        mRemovePurple.setChecked(isOn);
    }

    public void setSeamlessOn(boolean on) {
        mSeamless.setChecked(on);
    }

    public void setSeamlessEnabled(boolean enabled) {
        mSeamless.setEnabled(enabled);
    }

    /**
     * GONE removes the row from layout, so the wrap-content popup shrinks instead of leaving a
     * gap.
     */
    public void setAntiShakeVisibility(boolean visible) {
        mAntiShakeItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setManualFixVisibility(boolean visible) {
        mManualFixItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAutoFixVisibility(boolean visible) {
        mAutoFixItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRotationVisibility(boolean visible) {
        mRotationItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVRModeVisibility(boolean visible) {
        mVrItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLogoVisibility(boolean visible) {
        mLogoItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRemovePurpleVisibility(boolean visible) {
        mRemovePurpleItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDownloadFromCameraVisibility(boolean visible) {
        mDownloadFromCameraItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSeamlessVisibility(boolean visible) {
        mSeamlessItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setWaterproofCaseStitchVisibility(boolean visible) {
        mWaterproofItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the seamless label set in the constructor.
     */
    public void setSeamlessText(String string) {
        mSeamlessText.setText(string);
    }

    /**
     * status must not be null, because a switch on a null enum throws NullPointerException; the
     * stored status also gates setDownloadFromCameraProgress.
     */
    public void setDownloadFromCameraStatus(CameraWorkDownloadStatus status) {
        mCameraWorkDownloadStatus = status;
        switch (status) {
            // The only state that makes the download button tappable, and so the only one in which
            // onClick can reach onDownloadCameraWorkClicked.
            case UNDOWNLOADED:
                mDownloadFromCamera.setText(FrameworksStringUtils.getInstance().getString(R.string.player_download_from_camera_not_yet));
                mDownloadFromCamera.setOnClickListener(this);
                break;
            // Shows the stored percentage, such as "0%" on a new window, and detaches the click
            // listener so taps during the transfer are ignored.
            case DOWNLOADING:
                mDownloadFromCamera.setText(mCameraWorkDownloadProgress + "%");
                mDownloadFromCamera.setOnClickListener(null);
                break;
            case DOWNLOADED:
                mDownloadFromCamera.setText(FrameworksStringUtils.getInstance().getString(R.string.player_download_from_camera_ok));
                mDownloadFromCamera.setOnClickListener(null);
                break;
        }
    }

    /**
     * Call setDownloadFromCameraStatus(DOWNLOADING) first, or this is ignored; then a value of 37
     * shows "37%" and is kept for later, with no clamping to 0–100.
     */
    public void setDownloadFromCameraProgress(int progress) {
        if (mCameraWorkDownloadStatus == CameraWorkDownloadStatus.DOWNLOADING) {
            mCameraWorkDownloadProgress = progress;
            mDownloadFromCamera.setText(mCameraWorkDownloadProgress + "%");
        }
    }

    public void setFileInfoVisibility(boolean visible) {
        mFileInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Compares ids rather than references; the download branch only runs while the status is
        // UNDOWNLOADED, the one state that attaches this listener to that button.
        if (mPlayerSettingChangedListener == null) {
            return;
        }
        if (v.getId() == mClose.getId()) {
            // Close is handled here and is not reported to the listener.
            dismiss();
        } else if (v.getId() == mManualFixItem.getId()) {
            mPlayerSettingChangedListener.onGyroManualClicked();
        } else if (v.getId() == mDelete.getId()) {
            mPlayerSettingChangedListener.onDeleteClicked();
        } else if (v.getId() == mFileInfo.getId()) {
            mPlayerSettingChangedListener.onFileInfoClicked();
        } else if (v.getId() == mDownloadFromCamera.getId()) {
            mPlayerSettingChangedListener.onDownloadCameraWorkClicked();
        } else if (v.getId() == mWaterproofItem.getId()){
            mPlayerSettingChangedListener.onWaterproofCaseStitchClicked();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mPlayerSettingChangedListener == null) {
            return;
        }
        // Routes each switch to its callback with the new state; the auto-fix switch reports
        // through onGyroAutoChanged.
        if (buttonView.getId() == mRotation.getId()) {
            mPlayerSettingChangedListener.onRotationChanged(isChecked);
        } else if (buttonView.getId() == mVRMode.getId()) {
            mPlayerSettingChangedListener.onVRModeChanged(isChecked);
        } else if (buttonView.getId() == mLogo.getId()) {
            mPlayerSettingChangedListener.onLogoChanged(isChecked);
        } else if (buttonView.getId() == mAntiShake.getId()) {
            mPlayerSettingChangedListener.onAntiShakeChanged(isChecked);
        } else if (buttonView.getId() == mAutoFix.getId()) {
            mPlayerSettingChangedListener.onGyroAutoChanged(isChecked);
        } else if (buttonView.getId() == mRemovePurple.getId()) {
            mPlayerSettingChangedListener.onRemovePurpleChanged(isChecked);
        } else if (buttonView.getId() == mSeamless.getId()) {
            mPlayerSettingChangedListener.onSeamlessChanged(isChecked);
        }
    }

    /**
     * May be set or replaced at any time; switch states set before this call produce no callbacks.
     */
    public void setPlayerSettingChangedListener(IPlayerSettingChanged listener) {
        mPlayerSettingChangedListener = listener;
    }

    /**
     * The ...Changed callbacks carry the switch's new checked state and the ...Clicked callbacks
     * fire on taps, all from the view event thread.
     */
    public interface IPlayerSettingChanged {

        void onRotationChanged(boolean isOn);

        void onVRModeChanged(boolean isOn);

        void onLogoChanged(boolean isOn);

        void onAntiShakeChanged(boolean isOn);

        void onGyroAutoChanged(boolean isOn);

        void onGyroManualClicked();

        void onRemovePurpleChanged(boolean isOn);

        void onSeamlessChanged(boolean isOn);

        void onDeleteClicked();

        void onDownloadCameraWorkClicked();

        void onFileInfoClicked();

        void onWaterproofCaseStitchClicked();
    }

    /**
     * Drives the download entry's label and tappability in setDownloadFromCameraStatus.
     */
    public enum CameraWorkDownloadStatus {
        UNDOWNLOADED,
        DOWNLOADING,
        DOWNLOADED
    }

}
