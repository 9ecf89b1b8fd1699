/*
 * Shows a progress dialog for an export that back and outside taps cannot close, with two screens,
 * EXPORTING and EXPORT_FAIL. The caller picks the screen through setStatus, and updateUI draws it.
 * Button presses and the back key are not handled here but passed to the listener set with
 * setAirExportDialogButtonClickListener. This class never dismisses itself, so retrying,
 * cancelling and closing are up to the caller. Title and error text are plain fields that updateUI
 * reads only on the next status change.
 */
package com.melsatra.insta360.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;

public class AirFreeCaptureExportDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(AirFreeCaptureExportDialog.class);

    public enum Status {
        EXPORTING, EXPORT_FAIL
    }

    private LinearLayout mDialogContent;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private Button mButtonConfirm;
    private Button mButtonCancel;
    private Status mStatus;
    private String mTitleStr;

    /**
     * Initialized so the failure title never concatenates null. For example, setErrorInfo("-3")
     * shows "<fail text>(-3)".
     */
    private String mErrorInfo = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_air_freecapture_export, container, false);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_air_export_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_air_export_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_air_export_description);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_air_export_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_air_export_cancel);

        // The default title formats the resource with 0. Because it is assigned here, it replaces
        // any title passed to setTitle before the view was created.
        mTitleStr = FrameworksStringUtils.getInstance().getString(R.string.free_capture_export_title, 0);
        // The confirm button only ever acts as a retry, and it is hidden while EXPORTING.
        mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null)
                    mClickListener.onConfirmClicked();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mClickListener != null)
                    mClickListener.onCancelClicked();
            }
        });
        // Every newly created view starts in EXPORTING, which replaces any status set before
        // creation.
        mStatus = Status.EXPORTING;
        updateUI();
        return mDialogContent;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key goes to the listener's cancel callback instead of closing the dialog. With
        // no listener set, back does nothing.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog) {
            @Override
            public void onBackPressed() {
                if (mClickListener != null)
                    mClickListener.onCancelClicked();
            }
        };

        dialog.setCancelable(false);

        return dialog;
    }

    public void setErrorInfo(String errorInfo) {
        mErrorInfo = errorInfo;
    }

    public void setTitle(String title) {
        mTitleStr = title;
    }

    /**
     * May be called before the view exists: updateUI then only logs, and onCreateView later resets
     * the state to EXPORTING.
     */
    public void setStatus(Status status) {
        mStatus = status;
        updateUI();
    }

    private void updateUI() {
        // mImageViewIcon is assigned in onCreateView, so null means the layout has not been
        // inflated yet.
        if (mImageViewIcon == null) {
            sLogger.e("update too early: UI still not init");
            return;
        }
        switch (mStatus) {
            case EXPORTING: {
                // Icon
                mImageViewIcon.setImageResource(R.drawable.ic_com);
                // Title
                mTextViewTitle.setText(mTitleStr);

                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.free_capture_export_des));

                // Confirm
                mButtonConfirm.setVisibility(View.GONE);
                break;
            }
            case EXPORT_FAIL: {
                // Icon
                mImageViewIcon.setImageResource(R.drawable.all_ic_error);
                // Title
                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.free_capture_export_fail) + "(" + mErrorInfo + ")");

                // Description
                mTextViewDescription.setText("");

                // The description cleared above comes back only by switching to EXPORTING again.
                mButtonConfirm.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Both buttons call these, and back also calls onCancelClicked.
     */
    public interface AirExportDialogButtonClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    private AirExportDialogButtonClickListener mClickListener;

    public void setAirExportDialogButtonClickListener(AirExportDialogButtonClickListener clickListener) {
        mClickListener = clickListener;
    }

}
