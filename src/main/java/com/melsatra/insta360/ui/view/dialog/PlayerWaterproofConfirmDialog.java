/*
 * Shows a waterproof-case stitching choice as a fullscreen, wrap-content DialogFragment whose
 * visible buttons depend on a Type value. setType may run before or after the view exists:
 * updateUI does nothing until onCreateView has set rootView, and onCreateView then applies the
 * type itself, restoring it from the saved Bundle if the field is unset. Any tap dismisses the
 * dialog first and then reports the chosen action through the optional IWaterproofConfirmListener;
 * cancel reports nothing.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class PlayerWaterproofConfirmDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Each constant selects a button set in updateUI. Both OffsetHasBeenOptimized cases show
     * stitch-again and close, and differ only in the close text. NoExistingWaterproofCaseOffset
     * shows stitch-immediately, go-to-settings and an explanatory content text.
     */
    public enum Type {
        OffsetHasBeenOptimized_without_ExistOffset,
        OffsetHasBeenOptimized_with_ExistOffset,
        NoExistingWaterproofCaseOffset
    }

    /**
     * Saved under KEY_TYPE in onSaveInstanceState, so a recreated dialog keeps its button set.
     */
    private Type type;
    private View rootView;
    private TextView stitchAgainItem;
    private TextView stitchImmediatelyItem;

    private TextView closeStitchItem;
    private TextView contentTextView;
    private TextView gotoSettingToStitchItem;
    private TextView cancelItem;
    /**
     * Not saved in the Bundle. A recreated instance has no listener until
     * setWaterproofConfirmListener is called again, and until then taps only dismiss.
     */
    private IWaterproofConfirmListener mListener;
    private static final String KEY_TYPE = "waterproof_confirm_type";


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key and touches outside the dialog both cancel it.
        Dialog dialog = new Dialog(getActivity(), R.style.player_waterproof_confirm_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Hides the navigation bar in immersive sticky mode and, together with FLAG_FULLSCREEN,
        // keeps the window fullscreen while the dialog is open.
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Wrap-content sizing lets the layout set the dialog's size.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container but not attached to it; the DialogFragment attaches the
        // view itself.
        rootView = inflater.inflate(R.layout.dialog_player_waterproof_confirm, container, false);
        ((TextView) rootView.findViewById(R.id.player_waterproof_goto_setting_to_stitch)).setText(FrameworksStringUtils.getInstance().getString(R.string.waterproof_goto_setting_to_stitch));
        ((TextView) rootView.findViewById(R.id.player_waterproof_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.waterproof_case_stitch));
        ((TextView) rootView.findViewById(R.id.player_waterproof_stitch_again)).setText(FrameworksStringUtils.getInstance().getString(R.string.waterproof_stitch_again));
        ((TextView) rootView.findViewById(R.id.player_waterproof_stitch_immediately)).setText(FrameworksStringUtils.getInstance().getString(R.string.waterproof_stitch_immediately));
        ((TextView) rootView.findViewById(R.id.player_waterproof_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        ((TextView) rootView.findViewById(R.id.player_waterproof_close_waterproof_case_stitch)).setText(FrameworksStringUtils.getInstance().getString(R.string.waterproof_close_with_exist_offset));

        // The labels are set above; the close item's text there is only a default that updateUI
        // replaces for each type.
        stitchAgainItem = (TextView) rootView.findViewById(R.id.player_waterproof_stitch_again);
        stitchImmediatelyItem = (TextView) rootView.findViewById(R.id.player_waterproof_stitch_immediately);
        closeStitchItem = rootView.findViewById(R.id.player_waterproof_close_waterproof_case_stitch);
        gotoSettingToStitchItem = rootView.findViewById(R.id.player_waterproof_goto_setting_to_stitch);
        cancelItem = rootView.findViewById(R.id.player_waterproof_cancel);
        contentTextView = rootView.findViewById(R.id.player_waterproof_content);
        // All five items share this fragment as click handler; onClick tells them apart by view
        // id.
        stitchAgainItem.setOnClickListener(this);
        stitchImmediatelyItem.setOnClickListener(this);
        closeStitchItem.setOnClickListener(this);
        gotoSettingToStitchItem.setOnClickListener(this);
        cancelItem.setOnClickListener(this);
        // Fills type from the Bundle only when setType has not already set it on this instance, so
        // a fresh setType wins over saved state.
        if (type == null && savedInstanceState != null) {
            type = (Type) savedInstanceState.getSerializable(KEY_TYPE);
        }
        // Applies the type now that rootView and the item fields exist; setType calls made before
        // this point did not change the view.
        updateUI();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_TYPE, type);
    }

    /**
     * Each case sets the visibility of every item, so changing the type on a shown dialog leaves
     * no stale buttons. Cancel stays visible in all three cases. The content text appears only for
     * NoExistingWaterproofCaseOffset.
     */
    private void updateUI() {
        if (rootView != null) {
            switch (type) {
                case OffsetHasBeenOptimized_without_ExistOffset:
                    stitchAgainItem.setVisibility(View.VISIBLE);
                    closeStitchItem.setVisibility(View.VISIBLE);
                    closeStitchItem.setText(FrameworksStringUtils.getInstance().getString(R.string.waterproof_close_without_exist_offset));
                    stitchImmediatelyItem.setVisibility(View.GONE);
                    gotoSettingToStitchItem.setVisibility(View.GONE);
                    cancelItem.setVisibility(View.VISIBLE);
                    contentTextView.setVisibility(View.GONE);
                    break;
                case OffsetHasBeenOptimized_with_ExistOffset:
                    stitchAgainItem.setVisibility(View.VISIBLE);
                    closeStitchItem.setVisibility(View.VISIBLE);
                    closeStitchItem.setText(FrameworksStringUtils.getInstance().getString(R.string.waterproof_close_with_exist_offset));
                    stitchImmediatelyItem.setVisibility(View.GONE);
                    gotoSettingToStitchItem.setVisibility(View.GONE);
                    cancelItem.setVisibility(View.VISIBLE);
                    contentTextView.setVisibility(View.GONE);

                    break;
                case NoExistingWaterproofCaseOffset:
                    stitchImmediatelyItem.setVisibility(View.VISIBLE);
                    gotoSettingToStitchItem.setVisibility(View.VISIBLE);
                    closeStitchItem.setVisibility(View.GONE);
                    stitchAgainItem.setVisibility(View.GONE);
                    cancelItem.setVisibility(View.VISIBLE);
                    contentTextView.setVisibility(View.VISIBLE);
                    contentTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.waterproof_content_no_offset));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal is requested before the listener is called, and it happens whether or not a
        // listener is set.
        dismiss();
        if (mListener != null) {
            // The item is identified by its view id; a cancel tap matches no listener call, so it
            // only dismisses.
            int clickedItem = v.getId();
            if (clickedItem == R.id.player_waterproof_stitch_again) {
                mListener.onStitchAgainClick();
            } else if (clickedItem == R.id.player_waterproof_stitch_immediately) {
                mListener.onStitchImmediatelyClick();
            } else if (clickedItem == R.id.player_waterproof_goto_setting_to_stitch) {
                mListener.onGotoSettingToStitchClick();
            } else if (clickedItem == R.id.player_waterproof_close_waterproof_case_stitch) {
                mListener.onCloseWaterproofCaseStitchClick();
            } else if (clickedItem == R.id.player_waterproof_cancel) {
                // do nothing
            }
        }
    }

    public void setWaterproofConfirmListener(IWaterproofConfirmListener listener) {
        this.mListener = listener;
    }

    /**
     * Can be called before or after the view is created. Before that, updateUI returns without
     * changes and onCreateView applies the stored type later.
     */
    public void setType(Type type) {
        this.type = type;
        updateUI();
    }

    /**
     * One callback for each action item; there is no callback for cancel or for dismissal by
     * touching outside.
     */
    public interface IWaterproofConfirmListener {
        void onStitchAgainClick();

        void onStitchImmediatelyClick();

        void onGotoSettingToStitchClick();

        void onCloseWaterproofCaseStitchClick();

    }

}
