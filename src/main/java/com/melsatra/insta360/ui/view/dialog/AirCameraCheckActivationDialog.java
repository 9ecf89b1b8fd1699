/*
 * Shows a dialog the user cannot cancel, which walks the camera through activation. mStatus picks
 * the screen, and updateUI draws it. The confirm button asks AirCamera for a check, and EventBus
 * callbacks move the state on once the check finishes. show registers the fragment on the default
 * EventBus before adding it, and dismiss or onDestroy unregister it, so results are only handled
 * while the dialog is attached. Result codes are read from the AirCamera singleton, not from the
 * event. The dialog closes itself when the camera is reported absent.
 */
package com.melsatra.insta360.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.check.AirCameraCheckActivation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirCameraCheckActivationDialog extends DialogFragment {

    /**
     * Each value is one screen drawn by updateUI. Confirm moves UNACTIVATED or ACTIVATE_FAIL to
     * ACTIVATING. The finished-check event then moves ACTIVATING to ACTIVATE_SUCCESS,
     * ACTIVATE_FAIL or ACTIVATE_ERROR_REGION.
     */
    private enum Status {
        UNACTIVATED, ACTIVATING, ACTIVATE_SUCCESS, ACTIVATE_FAIL, ACTIVATE_ERROR_REGION
    }

    private LinearLayout mDialogContent;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private ImageView mImageViewStatus;
    private ProgressBar mProgressBar;
    private Button mButtonConfirm;
    private Button mButtonCancel;
    /**
     * Set to UNACTIVATED in onCreateView before the click listener can fire, so the switch
     * statements never see null once the view exists.
     */
    private Status mStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_camera_check_activation, container, false);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_description);
        mImageViewStatus = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_status);
        mProgressBar = (ProgressBar) mDialogContent.findViewById(R.id.dialog_camera_check_activation_progress);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_activation_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_activation_cancel);

        // One button both starts and ends the flow: it starts a check in UNACTIVATED and
        // ACTIVATE_FAIL, and closes the dialog in ACTIVATE_SUCCESS. The button is hidden in
        // ACTIVATING and ACTIVATE_ERROR_REGION, so those states have no branch.
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mStatus) {
                    case UNACTIVATED:
                    case ACTIVATE_FAIL:
                        // The state changes and the UI is redrawn before the check is requested,
                        // so the button is already hidden and the progress bar shown when a result
                        // arrives. This class leaves ACTIVATING only in
                        // onAirCameraCheckStatusChange or by closing.
                        mStatus = Status.ACTIVATING;
                        updateUI();
                        AirCamera.getInstance().doCameraCheck(true);
                        break;
                    case ACTIVATE_SUCCESS:
                        dismiss();
                        break;
                }
            }
        });

        // The cancel button is never shown. With setCancelable(false) here and touch-outside
        // cancel turned off in onCreateView... onCreateDialog, neither back nor an outside tap
        // closes the dialog.
        mButtonCancel.setVisibility(View.GONE);

        setCancelable(false);

        mStatus = Status.UNACTIVATED;
        updateUI();

        return mDialogContent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touch-outside cancel is also turned off here, to match setCancelable(false) in
        // onCreateView.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Registration happens before the fragment is added, so an event posted right after
        // showing is not missed. The isRegistered check keeps a second show call from registering
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // commitNowAllowingStateLoss runs the transaction at once and does not throw if the host
        // has already saved its state.
        manager.beginTransaction()
                .add(this, tag)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // The state-loss-tolerant variant lets this run from event callbacks after the host saved
        // its state. Unregistering here stops further events before onDestroy runs.
        super.dismissAllowingStateLoss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        // A second unregistration point for removals that bypass dismiss(). It is guarded because
        // dismiss may already have unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Redraws the screen from mStatus alone. Only ACTIVATE_SUCCESS changes the description's
     * visibility, to GONE, and no branch sets it back to VISIBLE.
     */
    private void updateUI() {
        switch (mStatus) {
            case UNACTIVATED: {
                // Title
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                // Description
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.please_active));
                // Icon
                mImageViewStatus.setVisibility(View.GONE);
                // The status image is given a drawable even while hidden, so switching to a
                // visible state only needs the visibility change plus its own drawable.
                mImageViewStatus.setImageResource(R.drawable.active_sucess);
                // Progress
                mProgressBar.setVisibility(View.GONE);
                // Confirm
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.active_text));
                break;
            }
            case ACTIVATING: {
                // Title
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                // Description
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.activeing));
                // Icon
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.drawable.active_sucess);
                // Progress
                mProgressBar.setVisibility(View.VISIBLE);
                // Confirm
                mButtonConfirm.setVisibility(View.GONE);
                mButtonConfirm.setText("");
                break;
            }
            case ACTIVATE_SUCCESS: {
                // Title
                mTextViewTitle.setVisibility(View.VISIBLE);

                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.active_sucess));

                // Description
                mTextViewDescription.setText("");
                mTextViewDescription.setVisibility(View.GONE);

                // Icon
                mImageViewStatus.setVisibility(View.VISIBLE);
                mImageViewStatus.setImageResource(R.drawable.active_sucess);

                // Progress
                mProgressBar.setVisibility(View.GONE);
                // Confirm
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                break;
            }
            case ACTIVATE_FAIL:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");

                // The message is the localized text plus the codes from AirCamera. For example,
                // error code 5 with sub-code 12 renders as "<text> 5(12)". The confirm button
                // turns into a retry that goes back to ACTIVATING.
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.active_faile) + " " + AirCamera.getInstance().getCameraCheckErrorCode() + "(" + AirCamera.getInstance().getCameraCheckSubErrorCode() + ")");

                // Icon
                mImageViewStatus.setVisibility(View.VISIBLE);
                mImageViewStatus.setImageResource(R.drawable.active_fail);

                // Progress
                mProgressBar.setVisibility(View.GONE);
                // Confirm
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                break;
            case ACTIVATE_ERROR_REGION:
                // Title
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");

                // Same format as the failure text. Confirm is hidden in this state and cancel is
                // always gone, so no button is offered; in this class the dialog then closes only
                // through the camera-absent event.
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.active_region_error) + " " + AirCamera.getInstance().getCameraCheckErrorCode() + "(" + AirCamera.getInstance().getCameraCheckSubErrorCode() + ")");

                // Icon
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.drawable.active_fail);

                // Progress
                mProgressBar.setVisibility(View.GONE);
                // Confirm
                mButtonConfirm.setVisibility(View.GONE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.active_text));
                break;

        }
    }

    /**
     * Runs on the main thread because it changes views. Only the finished-check event is handled,
     * and both codes are read from AirCamera rather than from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraCheckStatusChange(AirCameraCheckStatusChangeEvent event) {
        // -101: camera check finished
        if (event.getEventId() == -101) {
            int errorCode = AirCamera.getInstance().getCameraCheckErrorCode();
            int subErrorCode = AirCamera.getInstance().getCameraCheckSubErrorCode();
            // A zero error code counts as success only when the finished check is an activation
            // check. Otherwise mStatus is left alone, so the dialog stays in ACTIVATING with the
            // progress bar showing.
            if (errorCode == 0) {
                if(event.mAirCameraCheck instanceof AirCameraCheckActivation) {
                    mStatus = Status.ACTIVATE_SUCCESS;
                    updateUI();
                }
            } else {
                // Any non-zero error code is sorted by its sub-code alone. 3003 picks the region
                // screen, which has no retry, and every other sub-code picks the retryable failure
                // screen.
                switch (subErrorCode) {

                    // activation refused for this region
                    case 3003 : {
                        mStatus = Status.ACTIVATE_ERROR_REGION;
                        updateUI();
                        break;
                    }
                    default: {
                        mStatus = Status.ACTIVATE_FAIL;
                        updateUI();
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        // -100: camera status changed
        if (event.getEventId() == -100) {
            // This self-dismissal is the only way this class leaves ACTIVATING when no matching
            // result arrives, and the only way it leaves ACTIVATE_ERROR_REGION.
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                dismiss();
            }
        }
    }
}
