/*
 * Shows a tag's cover, initiator and a description that can be expanded or shrunk. The constructor
 * binds the views, fixes the description width from the screen, and registers a listener that
 * flips isExpanded and redraws the last description through setDescription. setDescription picks
 * the mode for updateForRecyclerView from that flag. Callers feed new text through setDescription.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360one.ui.community.view.ExpandableTextView;
import com.melsatra.insta360one.util.SystemUtils;

public class TagInfoViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.tag_image)
    public ImageView mIvTagCover;

    // initiator
    @Bind(R.id.tag_initiator)
    public RelativeLayout mRlInitiator;
    @Bind(R.id.tag_initiator_avatar)
    public ImageView mIvAvatar;
    @Bind(R.id.tag_initiator_nickname)
    public TextView mTvNickName;

    @Bind(R.id.tag_initiator_description)
    public ExpandableTextView mTvDescription;

    /**
     * Holds the last non-empty description; it starts empty, so an expand or shrink before any
     * setDescription call redraws nothing.
     */
    public String mDescription = "";
    public boolean isExpanded = false;
    public int mExpandableTextViewWidth;

    public TagInfoViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, itemView);
        int screenWidth = SystemUtils.getScreenSize()[0];
        // For a 1080-pixel-wide screen where dp2px(32.0F) returns 96, the width is 984.
        mExpandableTextViewWidth = screenWidth - SystemUtils.dp2px(32.0F);
        mTvDescription.setExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                // The flag is set before setDescription because that method reads it to choose the
                // mode.
                isExpanded = true;
                setDescription(mDescription);

                UmengCommunityAnalytics.Community_SearchPageClickMore();
                UmengCommunityAnalytics.Community_SearchPageDescription();
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                isExpanded = false;
                setDescription(mDescription);

                UmengCommunityAnalytics.Community_SearchPageDescription();
            }
        });
    }

    /**
     * Null or empty text is ignored, leaving mDescription and the view as they were.
     */
    public void setDescription(String tagIntoDesc) {
        if (!TextUtils.isEmpty(tagIntoDesc)) {
            mDescription = tagIntoDesc;
            SpannableString spannableString = new SpannableString(tagIntoDesc);
            spannableString.setSpan(new TextClickableSpan(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengCommunityAnalytics.Community_SearchPageDescription();
                }
            }, AirApplication.getInstance().getResources().getColor(R.color.black_45)), 0, tagIntoDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Nothing here resets isExpanded, so new text keeps the holder's current state: 1 is
            // passed while it is true, 0 otherwise.
            if (isExpanded) {
                mTvDescription.updateForRecyclerView(tagIntoDesc, mExpandableTextViewWidth, 1);
            } else {
                mTvDescription.updateForRecyclerView(tagIntoDesc, mExpandableTextViewWidth, 0);
            }
        }
    }
}
