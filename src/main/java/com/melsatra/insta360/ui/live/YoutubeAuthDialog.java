/*
 * Dialog that tells the user a YouTube channel has no access, showing the account in its message.
 * It offers open-in-browser, cancel and tutorial actions. Each action is forwarded to the
 * YoutubeAuthListener given to init, and the dialog itself only draws the text and a pressed
 * effect on the tutorial link.
 */
package com.melsatra.insta360.ui.live;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class YoutubeAuthDialog extends DialogFragment {

    TextView tvChannelMsg;
    TextView tvChannelOpen;
    LinearLayout llChannelOpen;
    LinearLayout lineChannelOpen;

    private String account;
    private YoutubeAuthListener listener;

    /**
     * Callbacks for the dialog's three actions; the dialog does not dismiss itself when one of
     * them is delivered.
     */
    public interface YoutubeAuthListener {
        void onBrowser();

        void onCancel();

        void onTutorial();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the shared confirm-dialog style, and a tap outside does not close it, so the user
        // must choose an action.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogContent = inflater.inflate(R.layout.dialog_youtube_auth, container, false);

        ((TextView) dialogContent.findViewById(R.id.channel_no_access)).setText(FrameworksStringUtils.getInstance().getString(R.string.channel_no_access));
        ((TextView) dialogContent.findViewById(R.id.channel_no_access_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.channel_no_access_msg));
        ((TextView) dialogContent.findViewById(R.id.channel_open_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.channel_open));
        ((TextView) dialogContent.findViewById(R.id.channel_browser_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.channel_open_with_browser));
        ((TextView) dialogContent.findViewById(R.id.channel_cancel_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        tvChannelOpen = (TextView) dialogContent.findViewById(R.id.channel_open_tv);
        lineChannelOpen = (LinearLayout) dialogContent.findViewById(R.id.channel_open_ll);
        tvChannelMsg = (TextView) dialogContent.findViewById(R.id.channel_no_access_tv);
        llChannelOpen = (LinearLayout) dialogContent.findViewById(R.id.channel_open);
        dialogContent.findViewById(R.id.channel_browser_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browser();
            }
        });
        dialogContent.findViewById(R.id.channel_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // The account set by init is formatted into the no-access message, so it has to be set
        // before the view is created.
        tvChannelMsg.setText(FrameworksStringUtils.getInstance().getString(R.string.channel_no_access_msg, account));
        // Gives the tutorial link a pressed look: on ACTION_DOWN the underline and text turn grey,
        // and on ACTION_UP they go back to white and onTutorial fires. Returning true consumes
        // every event, which keeps the ACTION_UP coming to this listener.
        llChannelOpen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lineChannelOpen.setBackgroundColor(getResources().getColor(R.color.color_grey));
                        tvChannelOpen.setTextColor(getResources().getColor(R.color.color_grey));
                        break;
                    case MotionEvent.ACTION_UP:
                        lineChannelOpen.setBackgroundColor(getResources().getColor(R.color.white));
                        tvChannelOpen.setTextColor(getResources().getColor(R.color.white));
                        if (listener != null) {
                            listener.onTutorial();
                        }
                        break;
                }
                return true;
            }
        });

        return dialogContent;
    }

    /**
     * Only forwards to the listener; closing the dialog is left to the listener.
     */
    void browser() {
        if (listener != null) {
            listener.onBrowser();
        }
    }

    /**
     * With a listener set, closing is up to onCancel; without one, the dialog dismisses itself so
     * the user is not stuck in a dialog that ignores outside taps.
     */
    void cancel() {
        if (listener != null) {
            listener.onCancel();
        } else {
            dismiss();
        }
    }

    /**
     * Must be called before the dialog is shown. Every button and the tutorial link forward to
     * listener; if it is not set (a dialog the system recreated), cancel closes the dialog and the
     * others do nothing.
     */
    public void init(String account, YoutubeAuthListener listener) {
        this.account = account;
        this.listener = listener;
    }
}
