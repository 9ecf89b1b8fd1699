/*
 * Walks a modal dialog through recovering community posts for the connected camera's serial. It
 * waits for a ready camera, offers recovery, sends a request through AirCommunityController tagged
 * with a fresh event id, and then shows success, empty or failure from the matching
 * AirCommunityRecoveryEvent. EventBus delivers camera status and recovery results on the main
 * thread while the view exists. mStatus is the one state that updateUI renders, so each transition
 * sets it first and then calls updateUI.
 */
package com.melsatra.insta360.community.ui.community;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.camera.AirCamera;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirCommunityRecoveryDialog extends DialogFragment {

    /**
     * Current step; updateUI reads it, so it must be assigned before each updateUI call.
     */
    private Status mStatus;
    /**
     * Serial captured once the camera is ready; while it is empty, the camera status handler may
     * still fill it and move on from the waiting step.
     */
    private String mSerial;
    /**
     * Error value shown in parentheses in the failure title.
     */
    private int mErrorCode;
    /**
     * Number of recovered posts shown in the success message.
     */
    private int mCount;
    ImageView mIcon;
    Button mBtnConfirm;
    TextView mTvDescription;
    Button mBtnCancel;
    TextView mTvTitle;
    /**
     * Id of the outstanding recovery request; results with any other id are ignored, and dismiss
     * sets it to -1 so late results are dropped.
     */
    private int mRecoveryEventId;

    private enum Status {
        WAITING_CAMERA,
        WAITING_TO_RECOVERY,
        RECOVERING,
        RECOVER_SUCCESS,
        RECOVER_FAIL,
        RECOVER_EMPTY
    }

    private static final Logger sLogger = Logger.getLogger(AirCommunityRecoveryDialog.class);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        // Touches outside the window do not cancel the dialog, so the flow ends through its
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_air_recovery, null);

        ((TextView) contentView.findViewById(R.id.dialog_air_recovery_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) contentView.findViewById(R.id.dialog_air_recovery_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mIcon = (ImageView) contentView.findViewById(R.id.dialog_air_recovery_icon);
        mBtnConfirm = contentView.findViewById(R.id.dialog_air_recovery_confirm);
        mTvDescription = contentView.findViewById(R.id.dialog_air_recovery_description);
        mBtnCancel = contentView.findViewById(R.id.dialog_air_recovery_cancel);
        mTvTitle = contentView.findViewById(R.id.dialog_air_recovery_title);

        // Guarded because EventBus throws when a subscriber is registered twice, which could
        // happen if the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A camera that is already ready skips the waiting step; otherwise the dialog waits for
        // onAirCameraStatusChangeEvent.
        if (AirCamera.getInstance().isReady()) {
            this.mSerial = AirCamera.getInstance().getSerial();
            mStatus = Status.WAITING_TO_RECOVERY;
            updateUI();
        } else {
            mStatus = Status.WAITING_CAMERA;
            updateUI();
        }

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters together with the view, so the handlers, which touch the views, stop being
        // called once those views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Sets icon, title, description and button visibility for mStatus; the confirm button's
     * listener is replaced in each state that shows it, because the same button starts recovery,
     * retries, or closes.
     */
    private void updateUI() {
        switch (mStatus) {
            case WAITING_CAMERA:
                mIcon.setImageResource(R.drawable.active_icon);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_insert_camera_title));
                mTvDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_insert_camera_description));
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);
                break;

            case WAITING_TO_RECOVERY:
                mIcon.setImageResource(R.drawable.all_ic_problem);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share));
                // The description format gets the logged-in account as its argument.
                String description = String.format(FrameworksStringUtils.getInstance().getString(R.string.recovery_share_description), LoginUser.getInstance().getAccount());
                mTvDescription.setText(description);
                mBtnCancel.setVisibility(View.VISIBLE);

                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching to RECOVERING first hides the confirm button, so a second
                        // request cannot be sent while one is pending.
                        mStatus = Status.RECOVERING;
                        updateUI();
                        recovery();
                    }
                });
                break;

            case RECOVERING:
                mIcon.setImageResource(R.drawable.all_ic_success);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovering));
                mTvDescription.setText("");
                // Cancel stays available while recovering; it dismisses, which resets
                // mRecoveryEventId so the pending result is ignored.
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);
                break;

            case RECOVER_SUCCESS:
                mIcon.setImageResource(R.drawable.all_ic_success);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_success_title));
                // With mCount 3, the first format argument becomes 3 and the second the
                // published-content label.
                String success = String.format(FrameworksStringUtils.getInstance().getString(R.string.recovery_success_des)
                        , mCount, FrameworksStringUtils.getInstance().getString(R.string.community_content_published));
                mTvDescription.setText(success);
                mBtnCancel.setVisibility(View.GONE);

                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;

            case RECOVER_FAIL:
                mIcon.setImageResource(R.drawable.all_ic_error);
                // Appends the error in parentheses, e.g. a mErrorCode of 5 adds "(5)" after the
                // failure text.
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_fail) + "(" + mErrorCode + ")");
                mTvDescription.setText("");
                mBtnCancel.setVisibility(View.VISIBLE);

                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.dgts__try_again));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reuses the stored serial and gets a fresh event id through
                        // recovery().
                        mStatus = Status.RECOVERING;
                        updateUI();
                        recovery();
                    }
                });
                break;

            case RECOVER_EMPTY:
                mIcon.setImageResource(R.drawable.all_ic_problem);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share));
                mTvDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share_empty_description));
                mBtnCancel.setVisibility(View.GONE);

                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        }
    }

    @Override
    public void dismiss() {
        // Invalidates the pending request id so a result arriving after close does not update the
        // dialog.
        mRecoveryEventId = -1;
        super.dismiss();
    }

    private void recovery() {
        // A new id per request, so only the latest request's result matches in
        // onAirCommunityRecoveryEvent.
        mRecoveryEventId = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().recover(mRecoveryEventId, mSerial);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Acts only while no serial is held, so later camera status changes do not reset the
        // dialog once it has left the waiting step.
        if (AirCamera.getInstance().isReady() && TextUtils.isEmpty(mSerial)) {
            this.mSerial = AirCamera.getInstance().getSerial();
            mStatus = Status.WAITING_TO_RECOVERY;
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityRecoveryEvent(AirCommunityRecoveryEvent event) {
        // Drops results of other requests, including any arriving after dismiss set the id to -1.
        if (mRecoveryEventId != event.getEventId()) {
            return;
        }

        // An error code of 0 means success; a count of 0 then shows the empty state, while a
        // positive count is stored, shown, and recorded in the "is_has_recovery" preference.
        if (event.getErrorCode() == 0) {
            if (event.getCount() == 0) {
                mStatus = Status.RECOVER_EMPTY;
            } else {
                mCount = event.getCount();
                mStatus = Status.RECOVER_SUCCESS;
                SharedPreferenceUtils.setBoolean("is_has_recovery", true);
            }
        } else {
            // Any nonzero error code leads to the failure state, which offers a retry.
            mErrorCode = event.getError();
            mStatus = Status.RECOVER_FAIL;
        }

        updateUI();
    }
}
