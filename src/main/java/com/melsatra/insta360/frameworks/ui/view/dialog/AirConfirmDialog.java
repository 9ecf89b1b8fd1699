/*
 * Shows a configurable confirm dialog as a support DialogFragment. The chained setters only store
 * text, flags and listeners in fields. onCreateView inflates the layout, binds the views and calls
 * updateUI, which copies every field onto the views and attaches the click handlers. Setters
 * called after the view exists take effect only when updateUI is called again; updateTitle is the
 * only setter that also writes to the view. Confirm and cancel notify their listener and then
 * dismiss, the close icon dismisses first and then notifies, and a cancelled dialog reports
 * through onCancel.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;

public class AirConfirmDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(AirConfirmDialog.class);

    private Resources mResources = FrameworksApplication.getInstance().getResources();

    private LinearLayout mDialogContent;
    private ImageView mImageViewClose;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private TextView mTextViewLink;
    private CheckBox mCheckbox;
    private Button mButtonConfirm;
    private Button mButtonCancel;
    private ProgressBar mProgressBar;
    private ScrollView mScrollView;

    private boolean mIsCloseVisible = false;
    private int mIconResId;
    private String mTitleText = "";
    private boolean mIsTitleVisible = true;
    private String mDescriptionText = "";
    private boolean mIsDescriptionVisible = true;
    private String mLinkText = "";
    /**
     * The checkbox and button labels are resolved from string resources when the fragment is
     * constructed; the int setters below replace them with strings resolved at the time of the
     * call.
     */
    private String mCheckBoxText = FrameworksStringUtils.getInstance().getString(R.string.not_show_tip);
    /**
     * Starting state for the checkbox, which is hidden by default; the value the user picks is
     * read back from the view, not from this field.
     */
    private boolean mIsCheckBoxChecked = true;
    private boolean mIsCheckBoxVisible = false;
    private String mButtonConfirmText = FrameworksStringUtils.getInstance().getString(R.string.sure);
    private String mButtonCancelText = FrameworksStringUtils.getInstance().getString(R.string.cancel);

    private boolean mIsConfirmBtnVisible = true;
    private boolean mIsCancelBtnVisible = true;
    private boolean mIsProgressBarVisible = false;

    private boolean mIsDescriptionCenter = false;

    private AirConfirmDialogLinkClickListener mAirConfirmDialogLinkClickListener;
    private AirConfirmDialogButtonClickListener mAirConfirmDialogButtonClickListener;
    private AirConfirmDialogBackCancelClickListener mAirConfirmDialogBackCancelClickListener;
    private AirConfirmDialogCloseButtonClickListener mAirConfirmDialogCloseButtonClickListener;

    /**
     * Runs when the dialog is cancelled rather than dismissed, after the fragment's own handling,
     * and forwards the event to the back-cancel listener if one is set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mAirConfirmDialogBackCancelClickListener != null) {
            mAirConfirmDialogBackCancelClickListener.onBackCancelClicked();
        }
    }

    public interface AirConfirmDialogLinkClickListener {
        void onLinkClicked();
    }

    public interface AirConfirmDialogButtonClickListener {
        void onCancelClicked();

        void onConfirmClicked();
    }

    public interface AirConfirmDialogBackCancelClickListener {
        void onBackCancelClicked();
    }

    public interface AirConfirmDialogCloseButtonClickListener {
        void onCloseClicked();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touches outside the dialog do not cancel it; together with setCancelable(false) in
        // onCreateView, the dialog closes only through its own controls.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views must be bound before updateUI, because updateUI dereferences every one of them
        // without null checks.
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog, container, false);
        mImageViewClose = ((ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_close));
        mImageViewIcon = ((ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_icon));
        mTextViewTitle = ((TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_title));
        mTextViewDescription = ((TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_description));
        mTextViewLink = ((TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_link));
        mCheckbox = ((CheckBox) mDialogContent.findViewById(R.id.dialog_air_confirm_checkbox));
        mButtonConfirm = ((Button) mDialogContent.findViewById(R.id.dialog_air_confirm_confirm));
        mButtonCancel = ((Button) mDialogContent.findViewById(R.id.dialog_air_confirm_cancel));
        mProgressBar = ((ProgressBar) mDialogContent.findViewById(R.id.dialog_air_confirm_progress_bar));
        mScrollView = ((ScrollView) mDialogContent.findViewById(R.id.dialog_air_scrollView));
        updateUI();
        setCancelable(false);
        return mDialogContent;
    }

    /**
     * Public so a caller can push setter changes into an already created view. Before
     * onCreateView, mDialogContent is null, so the call logs an error and changes nothing.
     */
    public void updateUI() {
        if (mDialogContent == null) {
            sLogger.e("updateUi must be called after view created");
            return;
        }
        // The close icon, both buttons and the progress bar use INVISIBLE, so they keep their
        // space in the layout; the title, description, link and checkbox below use GONE and
        // collapse.
        mImageViewClose.setVisibility(mIsCloseVisible ? View.VISIBLE : View.INVISIBLE);
        mButtonConfirm.setVisibility(mIsConfirmBtnVisible ? View.VISIBLE : View.INVISIBLE);
        mButtonCancel.setVisibility(mIsCancelBtnVisible ? View.VISIBLE : View.INVISIBLE);
        mProgressBar.setVisibility(mIsProgressBarVisible ? View.VISIBLE : View.INVISIBLE);

        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mAirConfirmDialogCloseButtonClickListener != null) {
                    mAirConfirmDialogCloseButtonClickListener.onCloseClicked();
                }
            }
        });

        // mIconResId stays 0 unless setIcon was called, and that 0 is passed to setImageResource
        // as is.
        mImageViewIcon.setImageResource(mIconResId);

        mTextViewTitle.setText(mTitleText);
        mTextViewTitle.setVisibility(mIsTitleVisible ? View.VISIBLE : View.GONE);

        mTextViewDescription.setText(mDescriptionText);
        mTextViewDescription.setVisibility(mIsDescriptionVisible ? View.VISIBLE : View.GONE);
        // This lets a long description scroll inside its own TextView.
        mTextViewDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

        // TextUtils.isEmpty treats null and "" alike, so the link row appears only for real text;
        // its click handler is attached either way.
        if (TextUtils.isEmpty(mLinkText)) {
            mTextViewLink.setVisibility(View.GONE);
        } else {
            mTextViewLink.setVisibility(View.VISIBLE);
            mTextViewLink.setText(mLinkText);
        }
        mTextViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirConfirmDialogLinkClickListener != null) {
                    mAirConfirmDialogLinkClickListener.onLinkClicked();
                }
            }
        });

        mCheckbox.setText(mCheckBoxText);
        mCheckbox.setChecked(mIsCheckBoxChecked);
        mCheckbox.setVisibility(mIsCheckBoxVisible ? View.VISIBLE : View.GONE);

        mButtonConfirm.setText(mButtonConfirmText);
        mButtonCancel.setText(mButtonCancelText);
        // Confirm and cancel call the listener before dismiss, while the close icon dismisses
        // first and then calls its listener.
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirConfirmDialogButtonClickListener != null) {
                    mAirConfirmDialogButtonClickListener.onConfirmClicked();
                }
                dismiss();
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirConfirmDialogButtonClickListener != null) {
                    mAirConfirmDialogButtonClickListener.onCancelClicked();
                }
                dismiss();
            }
        });

        mTextViewDescription.setGravity(mIsDescriptionCenter ? Gravity.CENTER : Gravity.START);

        // Each layout pass posts a scroll to the bottom. Posting defers fullScroll until the
        // current layout has finished, so it uses the final content height. Every updateUI call
        // registers one more listener of this kind.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    /**
     * A null or empty title is ignored and the stored title is kept. The view is written only if
     * it exists, so this works both before and after the view is created.
     */
    public void updateTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleText = title;
        }

        if (mTextViewTitle != null) {
            mTextViewTitle.setText(mTitleText);
        }
    }

    public AirConfirmDialog setCloseVisible(boolean isCloseVisible) {
        mIsCloseVisible = isCloseVisible;
        return this;
    }

    public AirConfirmDialog setIcon(int iconResId) {
        mIconResId = iconResId;
        return AirConfirmDialog.this;
    }

    /**
     * The string is resolved immediately, so the dialog keeps the text from the moment of the
     * call.
     */
    public AirConfirmDialog setTitle(int titleResId) {
        mTitleText = FrameworksStringUtils.getInstance().getString(titleResId);
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setTitle(String title) {
        mTitleText = title;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setTitleVisible(boolean isTitleVisible) {
        mIsTitleVisible = isTitleVisible;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setDescription(int descriptionResId) {
        mDescriptionText = FrameworksStringUtils.getInstance().getString(descriptionResId);
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setDescription(String description) {
        mDescriptionText = description;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setDescriptionVisible(boolean isDescriptionVisible) {
        mIsDescriptionVisible = isDescriptionVisible;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setLink(int linkResId) {
        mLinkText = FrameworksStringUtils.getInstance().getString(linkResId);
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setLink(String link) {
        mLinkText = link;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setCheckBoxText(int checkBoxResId) {
        mCheckBoxText = FrameworksStringUtils.getInstance().getString(checkBoxResId);
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setCheckBoxChecked(boolean isCheckBoxChecked) {
        mIsCheckBoxChecked = isCheckBoxChecked;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setCheckBoxVisible(boolean isCheckBoxVisible) {
        mIsCheckBoxVisible = isCheckBoxVisible;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setDescriptionCenter(boolean isDescriptionCenter) {
        mIsDescriptionCenter = isDescriptionCenter;
        return AirConfirmDialog.this;
    }

    /**
     * Reads the live checkbox, so it reflects what the user ticked rather than the
     * mIsCheckBoxChecked field. It needs onCreateView to have run, because mCheckbox is null
     * before that.
     */
    public boolean mIsCheckBoxChecked() {
        return mCheckbox.isChecked();
    }

    public AirConfirmDialog setButtonConfirm(int buttonConfirm) {
        mButtonConfirmText = FrameworksStringUtils.getInstance().getString(buttonConfirm);
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setButtonCancel(int buttonCancel) {
        mButtonCancelText = FrameworksStringUtils.getInstance().getString(buttonCancel);
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setButtonConfirm(String buttonConfirm) {
        mButtonConfirmText = buttonConfirm;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setButtonCancel(String buttonCancel) {
        mButtonCancelText = buttonCancel;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setAirConfirmDialogLinkClickListener(AirConfirmDialogLinkClickListener airConfirmDialogLinkClickListener) {
        mAirConfirmDialogLinkClickListener = airConfirmDialogLinkClickListener;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setAirConfirmDialogButtonClickListener(AirConfirmDialogButtonClickListener airConfirmDialogButtonClickListener) {
        mAirConfirmDialogButtonClickListener = airConfirmDialogButtonClickListener;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setAirConfirmDialogBackCancelClickListener(AirConfirmDialogBackCancelClickListener airConfirmDialogBackCancelClickListener) {
        mAirConfirmDialogBackCancelClickListener = airConfirmDialogBackCancelClickListener;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setAirConfirmDialogCloseButtonClickListener(AirConfirmDialogCloseButtonClickListener airConfirmDialogCloseButtonClickListener) {
        mAirConfirmDialogCloseButtonClickListener = airConfirmDialogCloseButtonClickListener;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setConfirmBtnVisible(boolean isConfirmBtnVisible) {
        mIsConfirmBtnVisible = isConfirmBtnVisible;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setCancelBtnVisible(boolean isCancelBtnVisible) {
        mIsCancelBtnVisible = isCancelBtnVisible;
        return AirConfirmDialog.this;
    }

    public AirConfirmDialog setProgressVisible(boolean isProgressBarVisible) {
        mIsProgressBarVisible = isProgressBarVisible;
        return AirConfirmDialog.this;
    }

    /**
     * Same result as mIsCheckBoxChecked(), and it has the same precondition that the view must
     * already exist.
     */
    public boolean isCheckBoxChecked() {
        return mCheckbox.isChecked();
    }

}
