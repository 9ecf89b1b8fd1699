/*
 * Collects a custom RTMP push address for live streaming and saves it as the selected platform for
 * the current capture mode. onCreateView builds the input field, wires a clear button and prefills
 * the field from the RtmpLiveInfo that LiveManager has stored for mCaptureMode. confirm, called by
 * the host through LiveChoiceFragment, validates the text and on success writes both the platform
 * choice and the info back to LiveManager, then closes the host activity. mCaptureMode and
 * mLiveInfo are inherited state shared by both paths.
 */
package com.melsatra.insta360.ui.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.RtmpLiveInfo;

public class LiveOtherFragment extends LiveChoiceFragment<RtmpLiveInfo> {

    private static final int PLATFORM = LiveManager.PLATFORM_RTMP;

    @Override
    public void confirm() {
        AirToast airToast = new AirToast();
        String path = invitationEt.getText().toString();
        // A field holding only the scheme prefix counts as empty, so it gets the same toast as
        // blank input.
        if (path.equals("rtmp://")) {
            ((FrameworksActivity)getActivity()).showToast(airToast.setInfoText(R.string.rtmp_url_empty));
            return;
        }

        // Whitespace-only input such as "   " is rejected here before the pattern check.
        if (path.trim().equals("")) {
            ((FrameworksActivity)getActivity()).showToast(airToast.setInfoText(R.string.rtmp_url_empty));
            return;
        }

        String regex = "^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+";
        if (!path.matches(regex)) {
            ((FrameworksActivity)getActivity()).showToast(airToast.setInfoText(R.string.rtmp_url_error));
        }else {
            // The platform is stored before its info, and both are keyed by capture mode, so each
            // mode keeps its own selection.
            LiveManager.setPlatform(mCaptureMode, PLATFORM);
            if (mLiveInfo == null) {
                mLiveInfo = new RtmpLiveInfo();
            }
            // The field is read again untrimmed, so leading or trailing spaces that passed the
            // pattern are kept in the saved URL.
            mLiveInfo.url = invitationEt.getText().toString();
            LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
            getActivity().finish();
        }
    }

    EditText invitationEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_live, container, false);
        ((TextView)view.findViewById(R.id.fragment_other_live_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.live_rtmp_des));
        invitationEt = ((EditText) view.findViewById(R.id.invitation_et));
        view.findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the cursor is placed at the end of the now empty text.
                invitationEt.setText("");
                invitationEt.setSelection(invitationEt.getText().length());
            }
        });

        mLiveInfo = (RtmpLiveInfo)LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        if (mLiveInfo != null && !TextUtils.isEmpty(mLiveInfo.url)) {
            invitationEt.setText(mLiveInfo.url.replace("\\", ""));
        }
        // Puts the cursor after any prefilled text so typing appends to it.
        invitationEt.setSelection(invitationEt.getText().length());

        return view;
    }
}
