/*
 * Header view for the settings screen that shows either a sign-in prompt or the signed-in user's
 * avatar, name and liked-posts count. While it is attached to a window it listens on EventBus and
 * is registered with CommunityInstance for updateUI callbacks. updateUI decides what to show from
 * LoginUser and the cached mUserHomeInfoBean. When a user is signed in but nothing is cached yet,
 * it requests the info under a new event id, and the matching response fills the cache and calls
 * updateUI again. A login change clears the cache, and a profile update starts a new fetch.
 */
package com.melsatra.insta360.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360.community.CommunityInstance;
import com.melsatra.insta360.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.ui.account.AccountSigninIndexActivity;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingUserView extends FrameLayout implements CommunityInstance.ISettingUserViewUpdateUI {
    public static final Logger logger = Logger.getLogger(SettingUserView.class);

    TextView mTvLikesCount;
    TextView mTvUserName;
    ImageView mIvAvatar;
    LinearLayout mLlUser;
    private Context mContext;
    /**
     * Null means nothing is cached yet; in that state updateUI sends a request for it.
     */
    private UserHomeInfoBean mUserHomeInfoBean;
    /**
     * Id of the latest user-info request; responses whose ids do not match it are ignored.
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
        // Registration is tied to attachment so that events and callbacks only arrive while the
        // view is on screen; onDetachedFromWindow undoes both before calling super.
        EventBus.getDefault().register(this);
        CommunityInstance.getInstance().registerSettingUserViewUpdateUI(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        CommunityInstance.getInstance().unregisterSettingUserViewUpdateUI(this);
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.setting_user_layout, this);
        ((TextView)findViewById(R.id.tv_user_name)).setText(FrameworksStringUtils.getInstance().getString(R.string.login));
        mLlUser = (LinearLayout) findViewById(R.id.ll_user);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mIvAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        mTvLikesCount = (TextView) findViewById(R.id.tv_user_likes);
        // Runs during construction, before the view is attached and registered for events.
        updateUI();
    }

    @Override
    public void updateUI() {
        // A null LoginUser instance is taken to mean no one is signed in.
        LoginUser user = LoginUser.getInstance();
        if (user == null) {
            mTvLikesCount.setVisibility(GONE);
            Glide.with(mContext).load(R.drawable.ic_avatar_default_64).into(mIvAvatar);
            mTvUserName.setText(FrameworksStringUtils.getInstance().getString(R.string.login));
            // The click listener is replaced on every call, so a tap always matches the state that
            // was last drawn.
            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics
                    UmengUserAnalytics.countSettingLogin();

                    Intent intent = new Intent(mContext, AccountSigninIndexActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } else {
            mTvLikesCount.setVisibility(VISIBLE);
            if (mUserHomeInfoBean != null) {
                mTvUserName.setText(mUserHomeInfoBean.mNickName);
                // mLikedCount is cast to int before formatting, and the liked-posts label is
                // appended after a space.
                mTvLikesCount.setText(CommunityUtils.getCommunityCountFormat((int) mUserHomeInfoBean.mLikedCount) + " " + FrameworksStringUtils.getInstance().getString(R.string.like_posts));
                CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);
            } else {
                // While the fetch is in progress the name and count are blank and the avatar comes
                // from the login data. Each call in this state, including ones from onResume or
                // unread-count events, takes a new id, so only the newest response is accepted.
                mTvUserName.setText("");
                mTvLikesCount.setText("");
                CommunityUtils.setAvatar(mContext, LoginUser.getInstance().getAvatarUrl(), mIvAvatar, 64);
                mGetUserInfoEventId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, LoginUser.getInstance().getUid(), true, true);
            }
            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomeActivity.launch(mContext, LoginUser.getInstance().getUid(), null, "SettingUserView");
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // The cache is cleared so updateUI either shows the sign-in prompt or fetches data for the
        // user who is now signed in.
        mUserHomeInfoBean = null;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        if (event.getEventId() == mGetUserInfoEventId && event.getErrorCode() == 0) {
            mUserHomeInfoBean = event.getUserHomeInfoBean();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // The cached data stays on screen until the new response replaces it, because the cache is
        // not cleared here.
        if (event.getErrorCode() == 0 && CommunityUtils.isMySelf(event.getUserId())) {
            mGetUserInfoEventId = FrameworksApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, LoginUser.getInstance().getUid(), true, false);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirNotificationUnReadCountChangeEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        updateUI();
    }

    /**
     * Not an Activity lifecycle method; the host has to call it to refresh the view.
     */
    public void onResume(){
        updateUI();
    }

}
