/*
 * A two-state export dialog: while exporting it shows a progress title with no retry button, and
 * on failure it shows an error icon, the error info and a retry button. onCreateView wires the
 * buttons, forces the state to EXPORTING and draws it. setStatus changes the state and redraws,
 * while setTitle and setErrorInfo only store text for the next redraw. The buttons and the back
 * key only notify the listener, and the dialog stays open until the caller dismisses it.
 */
package com.melsatra.insta360one.ui.view.dialog;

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

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.StringUtil;

public class AirFreeCaptureExportDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(AirFreeCaptureExportDialog.class);
    private String mTitleStr;
    private String mErrorInfo = "";
    private LinearLayout mDialogContent;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private Button mButtonConfirm;
    private Button mButtonCancel;
    private AirExportDialogButtonClickListener mClickListener;

    /**
     * Null until onCreateView sets it. A setStatus call before then is overwritten, because
     * onCreateView resets the state to EXPORTING.
     */
    private Status mStatus;

    public enum Status {
        EXPORTING,
        EXPORT_FAIL
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_air_freecapture_export, container, false);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_air_export_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_air_export_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_air_export_description);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_air_export_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_air_export_cancel);

        // Formatted with 0 as its argument, this replaces any title passed to setTitle before the
        // view was created. setTitle only takes effect when it is called afterwards, followed by
        // setStatus.
        mTitleStr = getString(R.string.free_capture_export_title, 0);
        // Labelled retry; updateUI shows it only in the EXPORT_FAIL state.
        mButtonConfirm.setText(R.string.retry);
        mButtonCancel.setText(R.string.cancel);
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onConfirmClicked();
                }
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onCancelClicked();
                }
            }
        });
        mStatus = Status.EXPORTING;

        updateUI();
        return mDialogContent;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses are reported as cancel and do not dismiss; the listener decides what
        // happens.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog) {
            @Override
            public void onBackPressed() {
                if (mClickListener != null) {
                    mClickListener.onCancelClicked();
                }
            }
        };
        dialog.setCancelable(false);
        return dialog;
    }

    public void setErrorInfo(String errorInfo) {
        this.mErrorInfo = errorInfo;
    }


    /**
     * 设置导出中状态显示的Title
     */
    public void setTitle(String title) {
        this.mTitleStr = title;
    }

    /**
     * 设置导出状态
     */
    public void setStatus(Status status) {
        mStatus = status;
        updateUI();
    }

    /**
     * 根据status更新界面，必须在界面初始化后调用
     */
    private void updateUI() {
        // The icon view serves as the readiness marker: it is null until onCreateView has found
        // the views.
        if (null == mImageViewIcon) {
            sLogger.e("update too early: UI still not init");
            return;
        }
        switch (mStatus) {
            case EXPORTING:
                mImageViewIcon.setImageResource(R.drawable.ic_com);
                mTextViewTitle.setText(mTitleStr);
                mTextViewDescription.setText(R.string.free_capture_export_des);
                mButtonConfirm.setVisibility(View.GONE);
                break;

            case EXPORT_FAIL:
                mImageViewIcon.setImageResource(R.drawable.all_ic_error);
                // Builds the fail text plus the error info in parentheses; with the default empty
                // info the title ends in "()".
                mTextViewTitle.setText(StringUtil.getString(R.string.free_capture_export_fail) + "(" + mErrorInfo + ")");
                // Clears the exporting hint so it does not remain under the error title.
                mTextViewDescription.setText("");
                mButtonConfirm.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setAirExportDialogButtonClickListener(AirExportDialogButtonClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Neither callback dismisses the dialog.
     */
    public interface AirExportDialogButtonClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

}
