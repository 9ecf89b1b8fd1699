/*
 * A full-window dialog that shows a user's avatar as a square as wide as the app. setAvatarUrl has
 * to be called before the view is created, because onViewCreated reads the URL to load the image.
 * An empty or null URL shows a default image. Tapping the content dismisses the dialog.
 */
package com.melsatra.insta360.community.ui.user;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.util.SystemUtils;
import com.bumptech.glide.Glide;

public class UserAvatarDialog extends DialogFragment {

    private String mAvatarUrl;
    private ImageView mIvAvatar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_avatar, container, false);
        mIvAvatar = (ImageView) view.findViewById(R.id.dialog_iv_user_avatar);
        // Index 0 of getApplicationSize is used as the width, as in onStart, and the image is
        // given the same height so it is square.
        int width = SystemUtils.getApplicationSize(getActivity())[0];
        mIvAvatar.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing with state loss allowed avoids an exception if the host's state has
                // already been saved.
                dismissAllowingStateLoss();
            }
        });
        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));//dialog透明
        getDialog().getWindow().setDimAmount(0f);
        // Outside touches do not cancel, but because the window fills the app, taps land on the
        // root view and dismiss through its click listener.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onStart() {
        int[] size = SystemUtils.getApplicationSize(getActivity());
        int screenWidth = size[0];
        int screenHeight = size[1];
        // The window size is set before super.onStart(), which shows the dialog, so the dialog
        // opens at full size.
        getDialog().getWindow().getAttributes().width = screenWidth;
        getDialog().getWindow().getAttributes().height = screenHeight;
        getDialog().getWindow().setGravity(Gravity.CENTER);

        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (TextUtils.isEmpty(mAvatarUrl)) {
            mIvAvatar.setImageResource(R.mipmap.avatar_default_full);
        } else {
            Glide.with(getActivity()).load(mAvatarUrl).into(mIvAvatar);
        }

    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }
}
