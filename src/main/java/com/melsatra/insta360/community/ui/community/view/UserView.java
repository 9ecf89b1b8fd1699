/*
 * Renders a community user's profile header as a RecyclerView item and sends taps on its parts to
 * the matching screens or follow actions. Callers pass data through setUserHomeInfoBean, which
 * stores the bean and redraws through updateUI. Every click handler reads that same stored bean,
 * and all but the chat button do nothing while it is null. Whether the bean belongs to the
 * signed-in user decides the layout: an own profile shows the liking count and allows editing name
 * and description, while other profiles show the follow button and, for followed users, a chat
 * button. The chat button needs an IM account id that is looked up asynchronously, cached in
 * mAccId and delivered back through getIMUserSuccess, which redraws the view.
 */
package com.melsatra.insta360.community.ui.community.view;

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

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360.community.CommunityInstance;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.user.FavouritePostActivity;
import com.melsatra.insta360.community.ui.user.FollowListActivity;
import com.melsatra.insta360.community.ui.user.ProfileActivity;
import com.melsatra.insta360.community.ui.user.UserAvatarDialog;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.bumptech.glide.Glide;

public class UserView extends FrameLayout implements ICommunityDependency.IGetIMUserInfoCallBack {

    /**
     * Fragment tag used when showing the avatar dialog.
     */
    private static final String AVATAR_DIALOG = "AVATAR_DIALOG";
    /**
     * Profile data currently bound. Null means nothing is bound yet, and each click handler that
     * reads it checks for null first.
     */
    private UserHomeInfoBean mUserHomeInfoBean;
    private Context mContext;

    LinearLayout mLlCount;
    TextView mTvLikedCount;
    TextView mTvLikedCountUnit;
    ImageView mIvAvatar;
    LinearLayout mLayoutFollowing;
    TextView mTvFollowingCount;
    LinearLayout mLayoutFollower;
    TextView mTvFollowerCount;
    FollowView mFollowView;

    TextView mTvUserName;
    TextView mTvDescribe;
    ImageView mIvChat;
    LinearLayout mLayoutLikingCount;
    TextView mTvLikingCount;

    /**
     * IM account id of the shown user, used to open a chat. It stays null or empty until a lookup
     * succeeds and is reset whenever a different user is bound.
     */
    private String mAccId;

    public UserView(Context context) {
        super(context);
        initView(context);
    }

    public UserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors call this. It inflates the item layout into this frame, fills the
     * static labels, caches the child views and attaches every listener once, so later data
     * changes only need updateUI.
     */
    private void initView(Context context) {
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_user, this);

        ((TextView) findViewById(R.id.recyclerview_item_community_user_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.favourite_posts));
        ((TextView) findViewById(R.id.recyclerview_item_community_user_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.following));
        ((TextView) findViewById(R.id.recyclerview_item_community_user_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.follower));

        // RecyclerView.LayoutParams let the view be returned directly as an adapter item, using
        // full width and a height taken from its content.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFollowView = (FollowView) findViewById(R.id.community_user_follow);
        mIvAvatar = (ImageView) findViewById(R.id.community_user_avatar);
        mTvFollowerCount = (TextView) findViewById(R.id.community_user_follower_count);
        mLayoutLikingCount = (LinearLayout) findViewById(R.id.community_user_layout_liking_count);
        mLayoutFollower = (LinearLayout) findViewById(R.id.community_user_layout_follower_count);
        mTvFollowingCount = (TextView) findViewById(R.id.community_user_following_count);
        mLayoutFollowing = (LinearLayout) findViewById(R.id.community_user_layout_following_count);
        mTvUserName = (TextView) findViewById(R.id.community_user_name);
        mTvDescribe = (TextView) findViewById(R.id.community_user_description);
        mTvLikedCount = (TextView) findViewById(R.id.community_user_liked_count);
        mLlCount = (LinearLayout) findViewById(R.id.community_user_layout_count_view);
        mTvLikingCount = (TextView) findViewById(R.id.community_user_liking_count);
        mTvLikedCountUnit = (TextView) findViewById(R.id.community_user_liked_unit);
        mIvChat = (ImageView) findViewById(R.id.community_user_chat);

        mFollowView.setMode(FollowView.Mode.CustomUser);
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null) {
                    UserAvatarDialog userAvatarDialog = new UserAvatarDialog();
                    userAvatarDialog.setAvatarUrl(mUserHomeInfoBean.mAvatarUrl);
                    // The cast requires the view to be created with an Activity context. The
                    // dialog is shown through the framework fragment manager.
                    userAvatarDialog.show(((Activity) getContext()).getFragmentManager(), AVATAR_DIALOG);
                }
            }
        });

        mTvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the signed-in user's own name opens the profile editor. The string argument
                // tells ProfileActivity which field was tapped, and the description handler below
                // passes its own value.
                if (mUserHomeInfoBean != null && CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_USER_NAME");
                }
            }
        });

        mTvDescribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null && CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_DESCRIPTION");
                }
            }
        });

        mLayoutFollower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follower lists of official accounts cannot be opened, which matches the "---"
                // that updateUI shows as their follower count.
                if (mUserHomeInfoBean != null && !mUserHomeInfoBean.mIsOfficial) {
                    UmengProfilePageAnalytics.ProfilePage_ClickFollowerList();
                    Intent intent = new Intent(mContext, FollowListActivity.class);
                    intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                    // true opens the follower list. The following layout below passes false for
                    // the same user id.
                    intent.putExtra("follow_or_following", true);
                    mContext.startActivity(intent);
                }
            }
        });

        mLayoutFollowing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserHomeInfoBean != null) {
                    UmengProfilePageAnalytics.ProfilePage_ClickFollowingList();
                    Intent intent = new Intent(mContext, FollowListActivity.class);
                    intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                    intent.putExtra("follow_or_following", false);
                    mContext.startActivity(intent);
                }

            }
        });

        mLayoutLikingCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserHomeInfoBean != null) {
                    UmengProfilePageAnalytics.ProfilePage_ClickMyFavoriteList();
                    Intent intent = new Intent(mContext, FavouritePostActivity.class);
                    intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                    mContext.startActivity(intent);
                }
            }
        });

        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null) {
                    // states 0 and 2 offer follow, states 1 and 3 offer unfollow
                    switch (mUserHomeInfoBean.followState) {
                        case 0:
                        case 2:
                            UmengProfilePageAnalytics.ProfilePage_ClickCustomProfilePageFollowButton();
                            // The analytics event is sent before the login check, so it is
                            // recorded even when the follow request is never made.
                            if (CommunityUtils.checkLogin((Activity) mContext)) {
                                // This handler does not change followState or the button itself;
                                // the shown state only changes when updateUI runs again with new
                                // data.
                                AirCommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), mUserHomeInfoBean.mUserId);
                            }
                            break;
                        case 1:
                        case 3:
                            if (CommunityUtils.checkLogin((Activity) mContext)) {
                                AirCommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), mUserHomeInfoBean.mUserId);
                            }
                            break;
                    }
                }
            }
        });

        mIvChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunityInstance.getInstance().getCommunityDependency().performToChat(getContext(), mAccId, mUserHomeInfoBean.mNickName);
            }
        });
    }

    /**
     * The cached IM id survives only when the old and new beans share a user id. Rebinding a
     * refreshed bean for user 5 over user 5 therefore skips another lookup, while switching to
     * user 7, or to or from null, clears it and forces a fresh one.
     */
    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        if (mUserHomeInfoBean == null || userHomeInfoBean == null || mUserHomeInfoBean.mUserId != userHomeInfoBean.mUserId) {
            mAccId = null;
        }
        mUserHomeInfoBean = userHomeInfoBean;
        updateUI();
    }

    /**
     * Redraws every part from mUserHomeInfoBean and mAccId. It runs on each bind and again after
     * an IM lookup succeeds.
     */
    private void updateUI() {
        // With no bean, only the follow button, chat button and avatar change. Name, description
        // and counts keep the text they last showed.
        if (mUserHomeInfoBean == null) {
            mFollowView.setVisibility(GONE);
            Glide.with(mContext).load(R.drawable.ic_avatar_default_64).into(mIvAvatar);
            mIvChat.setVisibility(GONE);
        } else {
            CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);
            mTvUserName.setText(mUserHomeInfoBean.mNickName);
            // A missing description is hidden and cleared so that a recycled view does not keep
            // the previous user's text.
            if (TextUtils.isEmpty(mUserHomeInfoBean.mDescription)) {
                mTvDescribe.setVisibility(GONE);
                mTvDescribe.setText("");
            } else {
                mTvDescribe.setVisibility(VISIBLE);
                mTvDescribe.setText(mUserHomeInfoBean.mDescription.trim());
            }
            mTvLikedCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikedCount));
            mTvLikedCountUnit.setText(FrameworksStringUtils.getInstance().getString(R.string.like_posts));
            mTvFollowingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowingCount));
            // On the signed-in user's own profile, the real follower and liking counts are shown
            // and there is nothing to follow or chat with.
            if (CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                mTvLikingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikingCount));
                mLayoutLikingCount.setVisibility(VISIBLE);
                mFollowView.setVisibility(GONE);
                mIvChat.setVisibility(GONE);
            } else {
                mFollowView.setVisibility(VISIBLE);
                // Official accounts show "---" instead of a follower number.
                if (mUserHomeInfoBean.mIsOfficial) {
                    mTvFollowerCount.setText("---");
                } else {
                    mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                }
                mLayoutLikingCount.setVisibility(GONE);
                mFollowView.setState(mUserHomeInfoBean.followState);
                // No IM id yet: the chat button stays hidden, and a lookup starts only when the
                // user is followed (state 1 or 3).
                if (TextUtils.isEmpty(mAccId)) {
                    mIvChat.setVisibility(GONE);
                    if (mUserHomeInfoBean.followState == 1
                            || mUserHomeInfoBean.followState == 3) {
                        // The requested id is captured so that a reply arriving after the view was
                        // rebound is dropped. For example, if the request was for user 5 and the
                        // view now shows user 7, the reply is ignored.
                        final int requestUserId = mUserHomeInfoBean.mUserId;
                        CommunityInstance.getInstance().getCommunityDependency().getIMUserInfo(mUserHomeInfoBean.mUserId, new ICommunityDependency.IGetIMUserInfoCallBack() {
                            @Override
                            public void getIMUserSuccess(String accid) {
                                if (mUserHomeInfoBean != null && mUserHomeInfoBean.mUserId == requestUserId) {
                                    UserView.this.getIMUserSuccess(accid);
                                }
                            }

                            @Override
                            public void getIMUserFailed(String msg) {
                                UserView.this.getIMUserFailed(msg);
                            }
                        });
                    }
                } else {
                    // Once an id is cached, chat visibility follows the follow state. Unfollowing
                    // hides the button, but mAccId stays cached for the same user.
                    if (mUserHomeInfoBean.followState == 1
                            || mUserHomeInfoBean.followState == 3) {
                        mIvChat.setVisibility(VISIBLE);
                    } else {
                        mIvChat.setVisibility(GONE);
                    }
                }
            }
        }
    }

    @Override
    public void getIMUserSuccess(String accid) {
        // Replies that arrive after the view left the window are ignored. Otherwise the stored id
        // makes the next updateUI take the branch that shows chat for a followed user.
        if (isAttachedToWindow()) {
            mAccId = accid;
            updateUI();
        }
    }

    @Override
    public void getIMUserFailed(String msg) {

    }
}
