/*
 * Shows a user's avatar, name, description and counts as a profile header. Taps go to profile
 * editing, the follow lists, the favourites list, or follow and unfollow calls. The constructors
 * inflate the layout, set RecyclerView layout params and bind the fields; setUserHomeInfoBean then
 * stores the bean that both updateUI and every click handler read. Editing taps act only on the
 * signed-in user's own profile, and whether the follow button and liking count appear depends on
 * whether the bean is that user's.
 */
package com.melsatra.insta360one.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.application.GlideApp;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.user.FavouritePostActivity;
import com.melsatra.insta360one.ui.user.FollowListActivity;
import com.melsatra.insta360one.ui.user.ProfileActivity;

public class UserView extends FrameLayout {

    /**
     * Used for inflation, Glide, string lookup and starting activities; the follow handler casts
     * it to Activity, so this view must be built with an Activity context for that tap to work.
     */
    private Context mContext;

    /**
     * Null until setUserHomeInfoBean is called; every click handler checks it first and does
     * nothing while it is null.
     */
    private UserHomeInfoBean mUserHomeInfoBean;

    @Bind(R.id.community_user_avatar)
    ImageView mIvAvatar;

    @Bind(R.id.community_user_name)
    TextView mTvUserName;

    @Bind(R.id.community_user_description)
    TextView mTvDescribe;

    @Bind(R.id.community_user_liked_count)
    TextView mTvLikedCount;

    @Bind(R.id.community_user_liked_unit)
    TextView mTvLikedCountUnit;

    @Bind(R.id.community_user_liking_count)
    TextView mTvLikingCount;

    @Bind(R.id.community_user_follower_count)
    TextView mTvFollowerCount;

    @Bind(R.id.community_user_following_count)
    TextView mTvFollowingCount;

    @Bind(R.id.community_user_layout_liking_count)
    LinearLayout mLayoutLikingCount;

    @Bind(R.id.community_user_layout_follower_count)
    LinearLayout mLayoutFollower;

    @Bind(R.id.community_user_layout_following_count)
    LinearLayout mLayoutFollowing;

    @Bind(R.id.community_user_layout_count_view)
    LinearLayout mLlCount;

    @Bind(R.id.community_user_follow)
    FollowView mFollowView;

    private int mUpdateProfileEventId;

    public UserView(Context context) {
        super(context);

        initView(context);
    }

    public UserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        initView(context);
    }

    public UserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_user, this);

        // Gives the view full width and content height as a RecyclerView item, before any adapter
        // adds it.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        ButterKnife.bind(this);

        // The avatar, name and description handlers share one rule: only when the bean belongs to
        // the signed-in user do they open ProfileActivity, each with its own key naming the field
        // tapped. On anyone else's profile the tap does nothing.
        mIvAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mUserHomeInfoBean
                        && CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_AVATAR");
                }
            }
        });

        mTvUserName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mUserHomeInfoBean
                        && CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_USER_NAME");
                }
            }
        });

        mTvDescribe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mUserHomeInfoBean
                        && CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_DESCRIPTION");
                }
            }

        });

        // Official users' follower lists cannot be opened, which matches the follower count shown
        // as dashes in updateUI; the following list below has no such check.
        mLayoutFollower.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != mUserHomeInfoBean && !mUserHomeInfoBean.mIsOfficial) {
                    UmengProfilePageAnalytics.ProfilePage_ClickFollowerList();
                    Intent intent = new Intent(mContext, FollowListActivity.class);
                    intent.putExtra("user_id",mUserHomeInfoBean.mUserId);
                    // true opens the followers list here, and false opens the following list in
                    // the handler below, both for the bean's user id.
                    intent.putExtra("follow_or_following", true);
                    mContext.startActivity(intent);
                }
            }
        });

        mLayoutFollowing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != mUserHomeInfoBean) {
                    UmengProfilePageAnalytics.ProfilePage_ClickFollowingList();
                    Intent intent = new Intent(mContext, FollowListActivity.class);
                    intent.putExtra("user_id",mUserHomeInfoBean.mUserId);
                    intent.putExtra("follow_or_following", false);
                    mContext.startActivity(intent);
                }
            }
        });

        mLayoutLikingCount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != mUserHomeInfoBean) {
                    UmengProfilePageAnalytics.ProfilePage_ClickMyFavoriteList();
                    Intent intent = new Intent(mContext, FavouritePostActivity.class);
                    intent.putExtra("user_id",mUserHomeInfoBean.mUserId);
                    mContext.startActivity(intent);
                }
            }
        });

        // The click analytics event fires only on the follow path and before the login check, so
        // it counts taps rather than completed follows; unfollow sends none. Any state outside 0
        // to 3 falls through the switch and does nothing.
        mFollowView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null) {
                    // states 0 and 2 follow, states 1 and 3 unfollow
                    switch (mUserHomeInfoBean.followState) {
                        case 0:
                        case 2:
                            UmengProfilePageAnalytics.ProfilePage_ClickCustomProfilePageFollowButton();
                            if (CommunityUtils.checkLogin((Activity) mContext)) {
                                // This call leaves the follow state shown here unchanged; that
                                // state changes only when a new bean is passed to
                                // setUserHomeInfoBean.
                                AirCommunityController.getInstance().doFollow(AirApplication.getInstance().getEventId(),
                                        mUserHomeInfoBean.mUserId);
                            }
                            break;
                        case 1:
                        case 3:
                            if (CommunityUtils.checkLogin((Activity) mContext)) {
                                AirCommunityController.getInstance().unFollow(AirApplication.getInstance().getEventId(),
                                        mUserHomeInfoBean.mUserId);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Every call redraws at once, so passing a refreshed bean is how new counts and follow state
     * reach the screen.
     */
    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        mUserHomeInfoBean = userHomeInfoBean;

        updateUI();
    }

    private void updateUI() {
        // With no bean, only the follow button and avatar change; the name, description and counts
        // keep whatever a previous bean put there.
        if (mUserHomeInfoBean == null) {
            mFollowView.setVisibility(GONE);
            GlideApp.with(mContext)
                    .load(R.drawable.ic_avatar_default_64)
                    .into(mIvAvatar);
        } else {
            CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);

            mTvUserName.setText(mUserHomeInfoBean.mNickName);

            // An empty or null description hides the line and clears its text; otherwise it is
            // shown trimmed, so "  hi " displays as "hi".
            if (TextUtils.isEmpty(mUserHomeInfoBean.mDescription)) {
                mTvDescribe.setVisibility(GONE);
                mTvDescribe.setText("");
            } else {
                mTvDescribe.setVisibility(VISIBLE);
                mTvDescribe.setText(mUserHomeInfoBean.mDescription.trim());
            }

            mTvLikedCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikedCount));
            mTvLikedCountUnit.setText(mContext.getString(R.string.like_posts));

            mTvFollowingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowingCount));

            // On the signed-in user's own profile the liking count is shown and the follow button
            // hidden. On other profiles the liking layout is hidden and the follow button shows
            // the bean's followState.
            if (CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                mTvLikingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikingCount));
                mLayoutLikingCount.setVisibility(VISIBLE);
                mFollowView.setVisibility(GONE);
            } else {
                mFollowView.setVisibility(VISIBLE);

                if (mUserHomeInfoBean.mIsOfficial) {
                    // 官方用户 粉丝数显示---
                    mTvFollowerCount.setText("---");
                } else {
                    mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                }

                mLayoutLikingCount.setVisibility(GONE);
                // followState is passed as is; the same value drives the follow or unfollow choice
                // in the click handler.
                mFollowView.setState(mUserHomeInfoBean.followState);

            }

        }
    }
}
