/*
 * Shows a sticker new-feature notice that is closed only through its sure button. Tapping it
 * stores true under the "new_feature_sticker" preference key and dismisses the dialog. The back
 * key is consumed and passed to an optional listener, so it does not close the dialog.
 */
package com.melsatra.insta360one.ui.view.dialog;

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

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

public class AirNewFeatureStickerDialog extends DialogFragment {
    private FrameLayout mDialogContent;
    private Button mButtonSure;
    private IOnBackPressedListener mOnBackPressedListener;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the transparent-background variant of the shared confirm style.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog_transparent_bg);
        dialog.setCanceledOnTouchOutside(false);
        // Returns true for the back key, which consumes it so the dialog is not cancelled; other
        // keys return false and get default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isBackPress = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isBackPress = true;
                    if (null != mOnBackPressedListener) {
                        mOnBackPressedListener.onBackPressed();
                    }
                }

                return isBackPress;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (FrameLayout) inflater.inflate(R.layout.dialog_new_feature_sticker, container, false);
        mButtonSure = (Button) mDialogContent.findViewById(R.id.dialog_new_feature_sticker_sure);
        mButtonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before dismiss.
                SharedPreferenceUtils.setBoolean("new_feature_sticker", true);
                AirNewFeatureStickerDialog.this.dismiss();
            }
        });

        return mDialogContent;
    }

    /**
     * Holds a single listener; a later call replaces it, and null turns forwarding off.
     */
    public void setOnBackPressedListener(IOnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    public interface IOnBackPressedListener {
        void onBackPressed();
    }
}
