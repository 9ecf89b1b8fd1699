/*
 * Shows a live-stream URL in a dialog, where the user can copy it to the clipboard or close it.
 * The caller passes the URL through setUrl before the dialog is shown. onSaveInstanceState stores
 * the URL under a key, and onCreateView reads it back when the dialog is recreated, then puts it
 * in the text view. Copying also shows a short in-dialog toast, which a handler removes after
 * three seconds.
 */
package com.melsatra.insta360one.ui.live;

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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.ui.view.toast.ToastView;

public class LiveInfoDialog extends DialogFragment {


    @Bind(R.id.live_dialog_url)
    TextView tvUrl;
    private String url;
    private Handler mHandler;
    private ToastView mToastView;
    @Bind(R.id.live_info_air_toast_container)
    LinearLayout mLlToast;

    @OnClick(R.id.live_dialog_air_confirm_close)
    public void onClickClose () {
        dismiss();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout mDialogContent = (FrameLayout) inflater.inflate(R.layout.dialog_live_info, container, false);

        ButterKnife.bind(this, mDialogContent);
        // A recreated dialog is a new instance whose url field is unset, so the saved value is
        // then the only source.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("live_info_url");
        }
        tvUrl.setText(url);
        // Created here on the thread building the view, so the toast removal posted in copy runs
        // on that thread.
        mHandler = new Handler();

        return mDialogContent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taps outside the dialog do not close it.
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

    @OnClick(R.id.live_dialog_copy_btn)
    public void copy() {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url);

        final AirToast airToast = new AirToast().setInfoText(R.string.copy_link);
        // Only one toast is shown at a time: while one is still attached, later taps still copy
        // the URL but add no new toast.
        if (mToastView==null) {
            mToastView = new ToastView(getContext());
            mToastView.setToast(airToast, AirToast.AirToastTheme.light, new ToastView.IOnClickToastIconListener() {
                @Override
                public void onClick(AirToast airToast) {}
            });
            mLlToast.addView(mToastView);
            // After 3000 ms the toast is detached and the field reset, which lets the next copy
            // show a toast again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mToastView != null) {
                        mLlToast.removeView(mToastView);
                        mToastView = null;
                    }
                }
            }, 3000);
        }
    }
    @OnClick(R.id.live_dialog_cancel)
    public void sure () {
        dismiss();
    }
}
