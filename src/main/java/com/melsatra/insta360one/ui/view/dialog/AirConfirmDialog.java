/*
 * A reusable confirmation dialog fragment that callers configure by chaining setters, which store
 * texts, an icon, visibility flags and listeners in fields before the dialog is shown.
 * onCreateView inflates the layout, finds each view and calls updateUI. updateUI copies every
 * stored field into the views and attaches the click handlers. The plain setters never touch
 * views, so changes made after the view exists appear only after another updateUI call;
 * updateTitle is the exception and writes straight to the title view. Confirm and cancel report to
 * the button listener and then dismiss, the close icon dismisses and then reports, and a cancel of
 * the dialog itself goes to the back-cancel listener.
 */
package com.melsatra.insta360one.ui.view.dialog;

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

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.util.Logger;

/**
 * <p/>
 * 通用Dialog
 */

public class AirConfirmDialog extends DialogFragment {
    private static final Logger sLogger = Logger.getLogger(AirConfirmDialog.class);
    /**
     * Uses the application's resources rather than the fragment's, so the field initializers below
     * can load strings when the object is constructed, before the fragment is attached to an
     * activity.
     */
    private Resources mResources = AirApplication.getInstance().getResources();

    private boolean mIsCloseVisible = false;
    private String mTitleText = "";
    private boolean mIsTitleVisible = true;
    private String mDescriptionText = "";
    private boolean mIsDescriptionVisible = true;
    private String mLinkText = "";
    /**
     * The default checkbox and button texts are read once at construction; setCheckBoxText,
     * setButtonConfirm and setButtonCancel replace them.
     */
    private String mCheckBoxText = mResources.getString(R.string.not_show_tip);
    /**
     * Starts checked even though the checkbox is hidden by default.
     */
    private boolean mIsCheckBoxChecked = true;
    private boolean mIsCheckBoxVisible = false;
    private String mButtonConfirmText = mResources.getString(R.string.sure);
    private String mButtonCancelText = mResources.getString(R.string.cancel);
    private boolean mIsConfirmBtnVisible = true;
    private boolean mIsCancelBtnVisible = true;
    private boolean mIsProgressBarVisible = false;

    /**
     * Stays 0 until setIcon is called, and updateUI passes it unchanged to setImageResource.
     */
    private int mIconResId;

    private AirConfirmDialogLinkClickListener mAirConfirmDialogLinkClickListener;
    private AirConfirmDialogButtonClickListener mAirConfirmDialogButtonClickListener;
    private AirConfirmDialogBackCancelClickListener mAirConfirmDialogBackCancelClickListener;
    private AirConfirmDialogCloseButtonClickListener mAirConfirmDialogCloseButtonClickListener;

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
    private boolean mIsDescriptionCenter = false;
    private ScrollView mScrollView;

    /**
     * Forwards the cancel to the back-cancel listener after DialogFragment's own handling in
     * super.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != mAirConfirmDialogBackCancelClickListener) {
            mAirConfirmDialogBackCancelClickListener.onBackCancelClicked();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        // Touches outside the window do not cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment installs the returned view as the dialog's
        // content itself.
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_air_confirm, container, false);
        mImageViewClose = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_close);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_description);
        mTextViewLink = (TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_link);
        mCheckbox = (CheckBox) mDialogContent.findViewById(R.id.dialog_air_confirm_checkbox);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_cancel);
        mProgressBar = (ProgressBar) mDialogContent.findViewById(R.id.dialog_air_confirm_progress_bar);
        mScrollView = (ScrollView) mDialogContent.findViewById(R.id.dialog_air_scrollView);
        // Must run after every findViewById above, because updateUI dereferences each view field;
        // values set before show are applied here.
        updateUI();
        // Back presses no longer dismiss the dialog.
        setCancelable(false);
        return mDialogContent;
    }

    /**
     * 更新UI，必须在View创建后再调用
     */
    public void updateUI() {
        // mDialogContent stays null until onCreateView, so this guard makes an early updateUI call
        // log and do nothing instead of failing on null views.
        if (null == mDialogContent) {
            sLogger.e("updateUi must be called after view created");
            return;
        }

        // Hidden buttons, the close icon and the progress bar use INVISIBLE, so they keep their
        // layout space; title, description, link and checkbox use GONE and collapse.
        mImageViewClose.setVisibility(mIsCloseVisible ? View.VISIBLE : View.INVISIBLE);

        mButtonConfirm.setVisibility(mIsConfirmBtnVisible ? View.VISIBLE : View.INVISIBLE);

        mButtonCancel.setVisibility(mIsCancelBtnVisible ? View.VISIBLE : View.INVISIBLE);

        mProgressBar.setVisibility(mIsProgressBarVisible ? View.VISIBLE : View.INVISIBLE);

        // The handlers are created again on each updateUI call; each setOnClickListener replaces
        // the view's previous listener.
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses before it notifies, the opposite order to the confirm
                // and cancel buttons.
                AirConfirmDialog.this.dismiss();
                if (null != mAirConfirmDialogCloseButtonClickListener) {
                    mAirConfirmDialogCloseButtonClickListener.onCloseClicked();
                }
            }
        });

        mImageViewIcon.setImageResource(mIconResId);

        mTextViewTitle.setText(mTitleText);
        mTextViewTitle.setVisibility(mIsTitleVisible ? View.VISIBLE : View.GONE);

        mTextViewDescription.setText(mDescriptionText);
        mTextViewDescription.setVisibility(mIsDescriptionVisible ? View.VISIBLE : View.GONE);
        // Lets a long description scroll inside the TextView.
        mTextViewDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Null or empty link text hides the link. The text is set only when it is non-empty, so an
        // older text can remain in the hidden view.
        if (TextUtils.isEmpty(mLinkText)) {
            mTextViewLink.setVisibility(View.GONE);
        } else {
            mTextViewLink.setVisibility(View.VISIBLE);
            mTextViewLink.setText(mLinkText);
        }
        // Attached even when the link is hidden; with no listener set, a click does nothing.
        mTextViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mAirConfirmDialogLinkClickListener) {
                    mAirConfirmDialogLinkClickListener.onLinkClicked();
                }
            }
        });

        mCheckbox.setText(mCheckBoxText);
        mCheckbox.setChecked(mIsCheckBoxChecked);
        mCheckbox.setVisibility(mIsCheckBoxVisible ? View.VISIBLE : View.GONE);

        mButtonConfirm.setText(mButtonConfirmText);
        mButtonCancel.setText(mButtonCancelText);

        // The listener runs before dismiss, so it can read isCheckBoxChecked while the dialog is
        // still showing.
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mAirConfirmDialogButtonClickListener) {
                    mAirConfirmDialogButtonClickListener.onConfirmClicked();
                }
                AirConfirmDialog.this.dismiss();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mAirConfirmDialogButtonClickListener) {
                    mAirConfirmDialogButtonClickListener.onCancelClicked();
                }
                AirConfirmDialog.this.dismiss();
            }
        });

        // START rather than LEFT, so the alignment follows right-to-left layouts.
        mTextViewDescription.setGravity(mIsDescriptionCenter ? Gravity.CENTER : Gravity.START);

        // The listener stays registered, so after every layout pass the scroll view jumps to its
        // bottom. Posting defers fullScroll until the current layout has finished, so the new
        // scroll range is used.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });

    }

    /**
     * Null or empty input keeps the previous title; for example, updateTitle("") after
     * setTitle("Export") still shows "Export". Unlike setTitle, this writes to the view at once if
     * it exists.
     */
    public void updateTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleText = title;
        }
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(mTitleText);
        }
    }

    /**
     * Chainable setter; like the others below, it only stores the value for the next updateUI.
     */
    public AirConfirmDialog setCloseVisible(boolean isCloseVisible) {
        this.mIsCloseVisible = isCloseVisible;
        return this;
    }

    public AirConfirmDialog setIcon(int iconResId) {
        this.mIconResId = iconResId;
        return this;
    }

    /**
     * The resource id is resolved at once through the application resources, so it can be called
     * before the fragment is attached.
     */
    public AirConfirmDialog setTitle(int titleResId) {
        this.mTitleText = mResources.getString(titleResId);
        return this;
    }

    public AirConfirmDialog setTitle(String title) {
        this.mTitleText = title;
        return this;
    }

    public AirConfirmDialog setTitleVisible(boolean isTitleVisible) {
        this.mIsTitleVisible = isTitleVisible;
        return this;
    }

    public AirConfirmDialog setDescription(int descriptionResId) {
        this.mDescriptionText = mResources.getString(descriptionResId);
        return this;
    }

    public AirConfirmDialog setDescription(String description) {
        this.mDescriptionText = description;
        return this;
    }

    public AirConfirmDialog setDescriptionVisible(boolean isDescriptionVisible) {
        this.mIsDescriptionVisible = isDescriptionVisible;
        return this;
    }

    public AirConfirmDialog setLink(int linkResId) {
        this.mLinkText = mResources.getString(linkResId);
        return this;
    }

    public AirConfirmDialog setLink(String link) {
        this.mLinkText = link;
        return this;
    }

    public AirConfirmDialog setCheckBoxText(int checkBoxResId) {
        this.mCheckBoxText = mResources.getString(checkBoxResId);
        return this;
    }

    public AirConfirmDialog setCheckBoxChecked(boolean checked) {
        this.mIsCheckBoxChecked = checked;
        return this;
    }

    public AirConfirmDialog setCheckBoxVisible(boolean  visible) {
        this.mIsCheckBoxVisible = visible;
        return this;
    }

    public AirConfirmDialog setDescriptionCenter(boolean descriptionCenter) {
        mIsDescriptionCenter = descriptionCenter;
        return this;
    }

    /**
     * Reads the live checkbox rather than the stored flag, so it needs the view to exist; before
     * onCreateView mCheckbox is null.
     */
    public boolean mIsCheckBoxChecked() {
        return mCheckbox.isChecked();
    }

    public AirConfirmDialog setButtonConfirm(int buttonConfirm) {
        this.mButtonConfirmText = mResources.getString(buttonConfirm);
        return this;
    }

    public AirConfirmDialog setButtonCancel(int buttonCancel) {
        this.mButtonCancelText = mResources.getString(buttonCancel);
        return this;
    }

    public AirConfirmDialog setButtonConfirm(String buttonConfirm) {
        this.mButtonConfirmText = buttonConfirm;
        return this;
    }

    public AirConfirmDialog setButtonCancel(String buttonCancel) {
        this.mButtonCancelText = buttonCancel;
        return this;
    }

    /**
     * Only one listener of each kind is kept; a later call replaces the earlier one, and null
     * removes it.
     */
    public AirConfirmDialog setAirConfirmDialogLinkClickListener(AirConfirmDialogLinkClickListener airConfirmDialogLinkClickListener) {
        this.mAirConfirmDialogLinkClickListener = airConfirmDialogLinkClickListener;
        return this;
    }

    public AirConfirmDialog setAirConfirmDialogButtonClickListener(AirConfirmDialogButtonClickListener airConfirmDialogButtonClickListener) {
        this.mAirConfirmDialogButtonClickListener = airConfirmDialogButtonClickListener;
        return this;
    }

    public AirConfirmDialog setAirConfirmDialogBackCancelClickListener(AirConfirmDialogBackCancelClickListener airConfirmDialogBackCancelClickListener) {
        this.mAirConfirmDialogBackCancelClickListener = airConfirmDialogBackCancelClickListener;
        return this;
    }

    public AirConfirmDialog setAirConfirmDialogCloseButtonClickListener(AirConfirmDialogCloseButtonClickListener airConfirmDialogCloseButtonClickListener) {
        this.mAirConfirmDialogCloseButtonClickListener = airConfirmDialogCloseButtonClickListener;
        return this;
    }

    public AirConfirmDialog setConfirmBtnVisible(boolean isConfirmBtnVisible) {
        this.mIsConfirmBtnVisible = isConfirmBtnVisible;
        return this;
    }

    public AirConfirmDialog setCancelBtnVisible(boolean isCancelBtnVisible) {
        this.mIsCancelBtnVisible = isCancelBtnVisible;
        return this;
    }

    public AirConfirmDialog setProgressVisible(boolean isProgressBarVisible){
        this.mIsProgressBarVisible = isProgressBarVisible;
        return this;
    }

    /**
     * Same live read as the method above; it needs the view to exist.
     */
    public boolean isCheckBoxChecked() {
        return mCheckbox.isChecked();
    }

    public interface AirConfirmDialogLinkClickListener {
        void onLinkClicked();
    }

    /**
     * The dialog dismisses itself right after either callback returns.
     */
    public interface AirConfirmDialogButtonClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    /**
     * Reached through onCancel.
     */
    public interface AirConfirmDialogBackCancelClickListener {
        void onBackCancelClicked();
    }

    /**
     * Called after the close icon has already dismissed the dialog.
     */
    public interface AirConfirmDialogCloseButtonClickListener {
        void onCloseClicked();
    }
}
