/*
 * A modal dialog that offers to recover community content for the connected camera, sends the
 * request and shows its outcome. onCreateView inflates the layout named by the class's LayoutId
 * annotation, binds the views, registers on the default EventBus and picks the starting Status
 * from whether the camera is ready. updateUI then redraws the icon, texts and buttons for the
 * current Status. Pressing recovery sets RECOVERING and calls recover on the community controller
 * with a fresh event id and the camera serial. The AirCommunityRecoveryEvent with that id selects
 * the success, empty or fail state, and onDestroyView unregisters from the bus.
 */
package com.melsatra.insta360one.ui.community;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.dialog_air_recovery)
public class AirCommunityRecoveryDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(AirCommunityRecoveryDialog.class);

    @Bind(R.id.dialog_air_recovery_icon)
    ImageView mIcon;
    @Bind(R.id.dialog_air_recovery_title)
    TextView mTvTitle;
    @Bind(R.id.dialog_air_recovery_description)
    TextView mTvDescription;
    @Bind(R.id.dialog_air_recovery_confirm)
    Button mBtnConfirm;
    @Bind(R.id.dialog_air_recovery_cancel)
    Button mBtnCancel;

    /**
     * The current step of the flow. Every transition sets it first and then calls updateUI.
     */
    private Status mStatus;

    /**
     * The id sent with the latest recover request. Only a result event carrying the same id is
     * handled.
     */
    private int mRecoveryEventId;
    private int mCount;
    /**
     * The error value from the last failed result. It is appended to the fail title, so an error
     * of 12 shows the fail text followed by "(12)".
     */
    private int mErrorCode;

    /**
     * The camera serial sent with the request. It stays empty until the camera is ready, which
     * lets the status handler tell that the recovery prompt has not been shown yet.
     */
    private String mSerial;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touches outside the dialog do not close it.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = null;
        // The layout comes from the LayoutId annotation on the runtime class. The views are bound
        // only here, so the updateUI calls below need that annotation to be present.
        LayoutId cls = this.getClass().getAnnotation(LayoutId.class);
        if (null != cls) {
            contentView = LayoutInflater.from(getActivity()).inflate(cls.value(), null);
            ButterKnife.bind(this, contentView);
        }

        // The check guards re-registration, because EventBus throws when a subscriber that is
        // already registered registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A ready camera means the serial is known and recovery can be offered right away.
        // Otherwise the dialog waits for a camera status event.
        if (AirCamera.getInstance().isReady()) {
            mSerial = AirCamera.getInstance().getSerial();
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
        // Pairs with the registration in onCreateView, so no events reach the dialog after its
        // views are destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Each branch sets the icon, the title, the description and both buttons' visibility. It also
     * replaces the confirm listener, so one button serves for recovery, retry and close.
     */
    private void updateUI() {
        switch (mStatus) {
            case WAITING_CAMERA:
                mIcon.setImageResource(R.drawable.active_icon);
                mTvTitle.setText(R.string.recovery_insert_camera_title);
                mTvDescription.setText(R.string.recovery_insert_camera_description);
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);
                break;
            case WAITING_TO_RECOVERY:
                mIcon.setImageResource(R.drawable.all_ic_problem);
                mTvTitle.setText(R.string.recovery_share);
                // The logged-in account is inserted into the description template.
                String shareDescription = String.format(getString(R.string.recovery_share_description), LoginUser.getInstance().getAccount());
                mTvDescription.setText(shareDescription);
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(R.string.recovery);
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching to RECOVERING before sending hides the confirm button, so the
                        // request cannot be sent twice by a second press.
                        mStatus = Status.RECOVERING;
                        updateUI();
                        recovery();
                    }
                });
                break;
            case RECOVERING:
                mIcon.setImageResource(R.drawable.all_ic_success);
                mTvTitle.setText(R.string.recovering);
                // Clears any description left over from the previous state.
                mTvDescription.setText("");
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);

                break;
            case RECOVER_SUCCESS:
                mIcon.setImageResource(R.drawable.all_ic_success);
                mTvTitle.setText(R.string.recovery_success_title);
                // Fills mCount and the published-content label into the template. For example, a
                // count of 3 puts 3 in its first slot.
                String successDescription = String.format(getString(R.string.recovery_success_des), mCount, getString(R.string.community_content_published));
                mTvDescription.setText(successDescription);
                mBtnCancel.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(R.string.sure);
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            case RECOVER_FAIL:
                mIcon.setImageResource(R.drawable.all_ic_error);
                mTvTitle.setText(AirApplication.getInstance().getString(R.string.recovery_fail) + "(" + mErrorCode + ")");
                mTvDescription.setText("");
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(R.string.dgts__try_again);
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry takes the same path as the first attempt. It gets a new event
                        // id, so late results from the failed request no longer match.
                        mStatus = Status.RECOVERING;
                        updateUI();
                        recovery();
                    }
                });
                break;
            case RECOVER_EMPTY:
                mIcon.setImageResource(R.drawable.all_ic_problem);
                mTvTitle.setText(R.string.recovery_share);
                mTvDescription.setText(R.string.recovery_share_empty_description);
                mBtnCancel.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(R.string.sure);
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            default:
                //unexpect status
        }
    }

    @Override
    public void dismiss() {
        // Resetting the id before closing means a result still in flight fails the id check in
        // onAirCommunityRecoveryEvent.
        mRecoveryEventId = -1;
        super.dismiss();
    }

    private void recovery() {
        // Each attempt takes a fresh id from the application, and the result event is matched
        // against it.
        mRecoveryEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().recover(mRecoveryEventId, mSerial);
    }

    private enum Status {
        WAITING_CAMERA,
        WAITING_TO_RECOVERY,
        RECOVERING,
        RECOVER_SUCCESS,
        RECOVER_FAIL,
        RECOVER_EMPTY
    }

    /**
     * Runs on the main thread so it can update views. The empty-serial check makes it act only
     * while the dialog is still waiting for the camera, and it ignores later status changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        if (AirCamera.getInstance().isReady() && TextUtils.isEmpty(mSerial)) {
            mSerial = AirCamera.getInstance().getSerial();
            mStatus = Status.WAITING_TO_RECOVERY;
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityRecoveryEvent(AirCommunityRecoveryEvent event) {
        // Results for other requests are dropped. An error code of 0 with a count of 0 means
        // RECOVER_EMPTY. An error code of 0 with a nonzero count is success and sets
        // is_has_recovery in preferences. A nonzero error code shows failure using
        // event.getError().
        if (mRecoveryEventId == event.getEventId()) {
            if (0 == event.getErrorCode()) {
                if (0 == event.getCount()) {
                    mStatus = Status.RECOVER_EMPTY;
                } else {
                    mCount = event.getCount();
                    mStatus = Status.RECOVER_SUCCESS;
                    SharedPreferenceUtils.setBoolean("is_has_recovery", true);
                }
            } else {
                mErrorCode = event.getError();
                mStatus = Status.RECOVER_FAIL;
            }
            updateUI();
        }
    }
}
