/*
 * Modal dialog that shows a Facebook live stream's time value, its view, like and comment counts,
 * and an avatar image; only its confirm button closes it. Callers chain the setters to store the
 * numbers and the avatar URL, then show the fragment. onCreateView binds the views and copies the
 * stored values into them, so values set after the view exists are not displayed. setAvatar is the
 * exception, because it loads straight into the bound image view.
 */
package com.melsatra.insta360one.ui.live;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.GlideApp;
import com.melsatra.insta360one.util.SystemUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class FbLiveDialog extends DialogFragment {
    @Bind(R.id.fb_user_avatar)
    public ImageView mIvAvatar;
    @Bind(R.id.fb_time)
    public TextView mTvTime;
    @Bind(R.id.fb_views)
    public TextView mTvViews;
    @Bind(R.id.fb_likes)
    public TextView mTvLikes;
    @Bind(R.id.fb_comments)
    public TextView mTvComment;
    /**
     * Kept until onCreateView reads them; each defaults to 0 and is shown through SystemUtils
     * formatting.
     */
    private long mTime;
    private long mViews;
    private long mLikes;
    private long mComments;
    /**
     * Null means no avatar is loaded when the view is created.
     */
    private String mAvatarUrls = null;

    @OnClick(R.id.fb_sure)
    public void onClickSure() {
        // Dismisses even after the activity has saved its state, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog_fb_live);
        // Touching outside does not close the dialog; setCancelable(false) in onCreateView also
        // blocks back-press cancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_air_fb_live, container, false);
        ButterKnife.bind(this, mDialogContent);
        // mTime is divided by 1000 before formatting, so a value of 65000 is passed on as 65.
        mTvTime.setText(SystemUtils.getFormattedTime(mTime / 1000));
        mTvLikes.setText(SystemUtils.getCountFormat(mLikes));
        mTvComment.setText(SystemUtils.getCountFormat(mComments));
        mTvViews.setText(SystemUtils.getCountFormat(mViews));
        // Skipped when no URL was set, which leaves the layout's default image.
        if (mAvatarUrls != null) {
            setAvatar(mAvatarUrls);
        }
        setCancelable(false);
        return mDialogContent;
    }

    /**
     * Each setter returns this so calls can be chained before show.
     */
    public FbLiveDialog setTime(long time) {
        this.mTime = time;
        return this;
    }

    public FbLiveDialog setViews(long views) {
        this.mViews = views;
        return this;
    }

    public FbLiveDialog setLikes(long likes) {
        this.mLikes = likes;
        return this;
    }

    public FbLiveDialog setComments(long comments) {
        this.mComments = comments;
        return this;
    }

    public FbLiveDialog setAvatarUrl(String url) {
        this.mAvatarUrls = url;
        return this;
    }

    public void setAvatar(String url) {
        // Loads only while the fragment is visible and attached to an activity. mIvAvatar must
        // already be bound, so call this only after onCreateView. Glide circle-crops the image.
        if (!isHidden() && getActivity() != null) {
            GlideApp.with(getActivity())
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(mIvAvatar);
        }
    }
}
