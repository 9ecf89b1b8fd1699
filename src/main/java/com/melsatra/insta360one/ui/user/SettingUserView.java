/*
 * Renders the signed-in user's card in settings: avatar, name, like count, unread badge, and entry
 * points to the profile, notifications and published content. Construction inflates the layout,
 * binds the views and calls updateUI, which picks a logged-out or logged-in branch from LoginUser
 * on every run. When signed in without a cached profile, it requests one under a fresh event id.
 * The EventBus handlers, registered only while the view is attached, match that id, cache the
 * reply in mUserHomeInfoBean and render again. The host is expected to call onResume to redraw and
 * to ask for the unread count.
 */
package com.melsatra.insta360one.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360one.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360one.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360one.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.application.GlideApp;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360one.ui.community.ContentPublishedActivity;
import com.melsatra.insta360one.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingUserView extends FrameLayout {

    public final static Logger logger = Logger.getLogger(SettingUserView.class);

    @Bind(R.id.iv_user_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.tv_user_name)
    TextView mTvUserName;
    @Bind(R.id.tv_user_likes)
    TextView mTvLikesCount;
    @Bind(R.id.community_setting_notification_num)
    TextView mTvNotificationCount;
    @Bind(R.id.community_setting_notification_rl)
    RelativeLayout mRlNotification;
    @Bind(R.id.community_setting_contents_published_rl)
    RelativeLayout mRlContentsPublished;
    @Bind(R.id.ll_user)
    LinearLayout mLlUser;

    /**
     * Kept for image loading and for starting activities from the click listeners; it is the
     * context the view was constructed with.
     */
    private Context mContext;
    /**
     * Profile from the last successful user-info reply. While it is null, each logged-in updateUI
     * requests it again, and a login change clears it.
     */
    private UserHomeInfoBean mUserHomeInfoBean;

    /**
     * Id of the most recent user-info request. Replies with any other id are ignored, so issuing a
     * newer request makes replies to older ones stale.
     */
    private int mGetUserInfoEventId;

    public SettingUserView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SettingUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SettingUserView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing only while attached pairs with the unregister in onDetachedFromWindow, so a
        // detached view gets no updates and must be redrawn through onResume or updateUI.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.setting_user_layout, this);
        // Binding must follow inflation because the binder looks up each required id among this
        // view's children and throws if one is missing.
        ButterKnife.bind(this);

        // Draws the initial state right away; in the logged-in case with no cached profile, this
        // also sends the first user-info request.
        updateUI();
    }

    public void updateUI() {
        LoginUser user = LoginUser.getInstance();
        // A null LoginUser instance is the logged-out case. Both branches set the visibility of
        // the likes text and both rows, so switching state redraws them.
        if (user == null) {
            // 未登录
            mTvLikesCount.setVisibility(GONE);
            GlideApp.with(mContext)
                    .load(R.drawable.ic_avatar_default_64)
                    .into(mIvAvatar);
            mTvUserName.setText(R.string.login);
            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengUserAnalytics.countSettingLogin();
                    Intent intent = new Intent(mContext, AccountSigninIndexActivity.class);
                    mContext.startActivity(intent);
                }
            });
            //未登录隐藏通知和发布按钮
            mRlNotification.setVisibility(GONE);
            mRlContentsPublished.setVisibility(GONE);
            // Replaces any notification listener installed while signed in with one that does
            // nothing.
            mRlNotification.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // no action
                }
            });
        } else {
            //已登录显示通知和发布按钮
            mTvLikesCount.setVisibility(VISIBLE);
            mRlNotification.setVisibility(VISIBLE);
            mRlContentsPublished.setVisibility(VISIBLE);
            if (mUserHomeInfoBean != null) {
                mTvUserName.setText(mUserHomeInfoBean.mNickName);
                // The liked count is narrowed to int before formatting, then followed by a space
                // and the localized like_posts text.
                mTvLikesCount.setText(CommunityUtils.getCommunityCountFormat((int) mUserHomeInfoBean.mLikedCount) + " " + AirApplication.getInstance().getString(R.string.like_posts));
                // A null or empty avatar URL keeps whatever image the view already shows instead
                // of loading a new one.
                if (!TextUtils.isEmpty(mUserHomeInfoBean.mAvatarUrl)) {
                    CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);
                }
            } else {
                // Each call draws a new event id, so repeated updateUI calls before a reply
                // replace the earlier request. Name and likes stay blank until a matching reply is
                // cached.
                mGetUserInfoEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, LoginUser.getInstance().getUid(), true, true);
                mTvUserName.setText("");
                mTvLikesCount.setText("");
            }
            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommunityUtils.AnalyticsEntryUserHomePage("SETTING_PAGE", LoginUser.getInstance().getUid());
                    UserHomeActivity.launch(mContext, LoginUser.getInstance().getUid(), null, "SettingUserView");
                }
            });
            //通知
            if (BackgroundTaskController.getInstance().getUnReadNotificationCount() == 0) {
                mTvNotificationCount.setVisibility(GONE);
            } else {
                mTvNotificationCount.setVisibility(VISIBLE);
                mTvNotificationCount.setText(CommunityUtils.getCommunityCountFormat(BackgroundTaskController.getInstance().getUnReadNotificationCount()));
            }
            mRlNotification.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NotificationActivity.class);
                    mContext.startActivity(intent);
                }
            });
            mRlContentsPublished.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ContentPublishedActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Clearing the cached profile makes updateUI fetch data for the new account, or show the
        // logged-out state if nobody is signed in.
        mUserHomeInfoBean = null;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        // Only a reply to the latest request is accepted, and only with error code 0 does it
        // replace the cache. On failure the name and likes stay blank until a later updateUI
        // requests again.
        if (event.getEventId() == mGetUserInfoEventId) {
            if (event.getErrorCode() == 0) {
                mUserHomeInfoBean = event.getUserHomeInfoBean();
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getErrorCode() == 0) {
            // Only an update to the current user triggers a refetch. The cache is not cleared
            // first, so the old profile stays on screen until the new reply replaces it.
            if (CommunityUtils.isMySelf(event.getUserId())) {
                mGetUserInfoEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, LoginUser.getInstance().getUid(), true, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirNotificationUnReadCountChangeEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        // Redraws the whole card, which also refreshes the badge from the controller's current
        // unread count.
        updateUI();
    }

    /**
     * Redraws with the current login and cached state, then asks the background controller to
     * fetch the unread count immediately.
     */
    public void onResume() {
        updateUI();
        BackgroundTaskController.getInstance().getUnReadNotificationCountNow();
    }

}
