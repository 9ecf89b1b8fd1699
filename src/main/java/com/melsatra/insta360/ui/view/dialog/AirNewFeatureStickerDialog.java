/*
 * Shows a one-time notice that a tap outside or the back key cannot close. Pressing its sure
 * button stores the "new_feature_sticker" flag in shared preferences and dismisses the dialog. The
 * back key is consumed and passed to an optional listener instead. So inside this class, the
 * button is the only way the notice closes.
 */
package com.melsatra.insta360.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class AirNewFeatureStickerDialog extends DialogFragment {

    private FrameLayout mDialogContent;
    private Button mButtonSure;
    private IOnBackPressedListener mOnBackPressedListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog_transparent_bg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the back key, returning true whether or not a listener is set, so
                // back never closes the dialog here. All other keys return false and get default
                // handling.
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mOnBackPressedListener != null) {
                        mOnBackPressedListener.onBackPressed();
                    }
                    result = true;
                }
                return result;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (FrameLayout) inflater.inflate(R.layout.dialog_new_feature_sticker, container, false);
        TextView textViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_offset_description);
        textViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.dialog_new_feature_sticker_description));

        // This lookup and mButtonSure below resolve the same id, so this text is set on the button
        // itself.
        TextView textViewSure = (TextView) mDialogContent.findViewById(R.id.dialog_new_feature_sticker_sure);
        textViewSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        mButtonSure = (Button) mDialogContent.findViewById(R.id.dialog_new_feature_sticker_sure);
        mButtonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before dismissing. Back never writes it, so it is set only
                // when this button is pressed.
                SharedPreferenceUtils.setBoolean("new_feature_sticker", true);
                dismiss();
            }
        });
        return mDialogContent;
    }

    public interface IOnBackPressedListener {

        void onBackPressed();
    }

    public void setOnBackPressedListener(IOnBackPressedListener onBackPressedListener) {
        mOnBackPressedListener = onBackPressedListener;
    }
}
