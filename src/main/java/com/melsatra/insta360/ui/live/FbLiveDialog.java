/*
 * Shows a summary dialog after a Facebook live session, with duration, view, like and comment
 * counts and a round avatar. Callers set the values through the chained setters before showing the
 * dialog. onCreateView copies the stored fields into the views once, when it inflates them, so
 * later setter calls do not change the displayed text. Outside touches and cancelling are both
 * disabled, which leaves the confirm button as the way to dismiss it.
 */
package com.melsatra.insta360.ui.live;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.util.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class FbLiveDialog extends DialogFragment {

    public ImageView mIvAvatar;
    public TextView mTvTime, mTvViews, mTvLikes, mTvComment;
    private String mAvatarUrls = null;
    /**
     * mTime is taken as milliseconds and divided by 1000 for display. Counts whose setter is never
     * called show 0.
     */
    private long mTime, mViews, mComments, mLikes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog_fb_live);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        LinearLayout dialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_air_fb_live, container, false);

        ((TextView) dialogContent.findViewById(R.id.dialog_air_fb_live_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.time));
        ((TextView) dialogContent.findViewById(R.id.dialog_air_fb_live_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.views));
        ((TextView) dialogContent.findViewById(R.id.dialog_air_fb_live_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.like));
        ((TextView) dialogContent.findViewById(R.id.dialog_air_fb_live_tv4)).setText(FrameworksStringUtils.getInstance().getString(R.string.comment));
        ((TextView) dialogContent.findViewById(R.id.fb_sure)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        mIvAvatar = (ImageView) dialogContent.findViewById(R.id.fb_user_avatar);
        mTvViews = (TextView) dialogContent.findViewById(R.id.fb_views);
        mTvComment = (TextView) dialogContent.findViewById(R.id.fb_comments);
        mTvTime = (TextView) dialogContent.findViewById(R.id.fb_time);
        mTvLikes = (TextView) dialogContent.findViewById(R.id.fb_likes);
        // Integer division turns milliseconds into whole seconds and drops the remainder, so
        // 125900 becomes 125 before formatting.
        mTvTime.setText(SystemUtils.getFormattedTime(mTime / 1000));
        mTvLikes.setText(SystemUtils.getCountFormat(mLikes));
        mTvComment.setText(SystemUtils.getCountFormat(mComments));
        mTvViews.setText(SystemUtils.getCountFormat(mViews));
        // The avatar loads here only if a URL was set before the view was created. Otherwise the
        // image view keeps its layout default.
        if (mAvatarUrls != null) {
            setAvatar(mAvatarUrls);
        }

        dialogContent.findViewById(R.id.fb_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets a click that lands after the activity has saved
                // its state close the dialog without an IllegalStateException.
                FbLiveDialog.this.dismissAllowingStateLoss();
            }
        });
        // Together with setCanceledOnTouchOutside(false) in onCreateDialog, this also blocks the
        // back key.
        setCancelable(false);
        return dialogContent;

    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * FbLiveDialog().setTime(t).setViews(v).setLikes(l).
     */
    public FbLiveDialog setTime(long time) {
        this.mTime = time;
        return FbLiveDialog.this;
    }

    public FbLiveDialog setViews(long views) {
        this.mViews = views;
        return FbLiveDialog.this;
    }

    public FbLiveDialog setLikes(long likes) {
        this.mLikes = likes;
        return FbLiveDialog.this;
    }

    public FbLiveDialog setComments(long comments) {
        this.mComments = comments;
        return FbLiveDialog.this;
    }

    public FbLiveDialog setAvatarUrl(String urls) {
        mAvatarUrls = urls;
        return FbLiveDialog.this;
    }

    /**
     * Uses the argument, not the field of the same name, and crops the image to a circle.
     * mIvAvatar must already be assigned, so this only works after onCreateView. The load is
     * skipped while the fragment is hidden or has no activity.
     */
    public void setAvatar(String mAvatarUrls) {
        if (!isHidden() && getActivity() != null) {
            Glide.with(getActivity())
                    .load(mAvatarUrls)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(mIvAvatar);
        }
    }
}
