/*
 * Shows a live stream URL in a dialog that tapping outside does not close, with a copy button and
 * two close buttons. The caller sets the URL through setUrl before the view is built. It is saved
 * to and restored from instance state under live_info_url, so it survives the fragment being
 * recreated. Copying puts the URL on the clipboard and shows a light toast inside the dialog for
 * 3000 ms.
 */
package com.melsatra.insta360.ui.live;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.ui.view.toast.ToastView;

/**
 * 显示直播时的Url链接信息的弹窗
 */
public class LiveInfoDialog extends DialogFragment {

    /**
     * Set through setUrl before onCreateView, or restored there from saved state.
     */
    private String url;

    /**
     * Non-null only while the copy toast is on screen, which acts as a flag so repeated copies do
     * not stack toasts.
     */
    private ToastView mToastView;
    private Handler mHandler;
    LinearLayout mLlToast;

    TextView tvUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout dialogContent = (FrameLayout) inflater.inflate(R.layout.dialog_live_info, container, false);

        ((TextView) dialogContent.findViewById(R.id.dialog_live_info_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_to_link));
        ((TextView) dialogContent.findViewById(R.id.dialog_live_info_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.broadcast_share_content));
        ((TextView) dialogContent.findViewById(R.id.live_dialog_url)).setText(FrameworksStringUtils.getInstance().getString(R.string.dgts__digits_com_settings_url));
        ((TextView) dialogContent.findViewById(R.id.live_dialog_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.close_btn));

        tvUrl = (TextView) dialogContent.findViewById(R.id.live_dialog_url);
        mLlToast = (LinearLayout) dialogContent.findViewById(R.id.live_info_air_toast_container);

        dialogContent.findViewById(R.id.live_dialog_air_confirm_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialogContent.findViewById(R.id.live_dialog_copy_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                copy();
            }
        });

        dialogContent.findViewById(R.id.live_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // After recreation the value given to setUrl on the old instance is gone, so the saved
        // copy is used instead.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("live_info_url");
        }
        tvUrl.setText(url);

        // Created in onCreateView, which runs on the main thread, so copy() can post the toast
        // removal back to that thread.
        mHandler = new Handler();
        return dialogContent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the air_confirm_dialog style and turns off cancel on outside touch; the content
        // comes from onCreateView.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("live_info_url", url);
    }

    private void copy() {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url);

        AirToast airToast = new AirToast().setInfoText(R.string.copy_link);
        // Taps within the 3000 ms copy the URL again but add no second toast.
        if (mToastView == null) {
            mToastView = new ToastView(getContext());
            mToastView.setToast(airToast, AirToast.AirToastTheme.light, new ToastView.IOnClickToastIconListener() {
                @Override
                public void onClick(AirToast airToast) {
                }
            });

            mLlToast.addView(mToastView);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removes the toast and clears the field so that the next copy can show it
                    // again.
                    if (mToastView != null) {
                        mLlToast.removeView(mToastView);
                        mToastView = null;
                    }
                }
            }, 3000);
        }
    }
}
