/*
 * Renders one community notification row: avatar, username, formatted time and, depending on the
 * notification's action string, either a follow button or a post cover. setNotification binds all
 * content and click listeners for the given notification, and the anonymous listeners capture that
 * object. The avatar, the username and, for follow notifications, the row background open the
 * user's home page. Like and comment rows open the single-post list instead. Follow and unfollow
 * taps go through AirCommunityController after a login check, and each row action is reported to
 * the analytics helper.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class NotificationView extends RelativeLayout {

    private final static Logger sLogger = Logger.getLogger(NotificationView.class);

    ImageView mIvCover;
    FollowView mFollowView;
    ImageView mIvAvatar;
    TextView mTvTime;
    TextView mTvUserName;
    TextView mTvContent;
    RelativeLayout mBackground;

    private Context mContext;

    public NotificationView(Context context) {
        super(context);
        initView(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs) {
        // Passes a 0 default style straight to the superclass instead of going through the
        // three-argument constructor. Every constructor ends in initView.
        super(context, attrs, 0);
        initView(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * mContext keeps the constructor's context. The follow button handler later casts it to
     * Activity for the login check, so that tap needs this view to have been created with an
     * Activity context.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_notification, this);

        mIvCover = findViewById(R.id.notification_cover);
        mTvUserName = findViewById(R.id.notification_username);
        mTvContent = findViewById(R.id.notification_content);
        mFollowView = findViewById(R.id.notification_follow);
        mIvAvatar = findViewById(R.id.notification_avatar);
        mTvTime = findViewById(R.id.notification_time);
        mBackground = findViewById(R.id.notification_background);
    }


    public void setNotification(final Notification notification) {
        CommunityUtils.setAvatar(mContext, notification.getUser().getAvatarUrl(), mIvAvatar, 32);
        // The whole username becomes one clickable span coloured black-dark, covering index 0 to
        // its length. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later
        // inserted at either edge.
        SpannableString spannableString = new SpannableString(notification.getUser().getUsername());
        spannableString.setSpan(new TextClickableSpan(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(),"Notification");
            }
        }, mContext.getResources().getColor(R.color.community_black_dark)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvUserName.setText(spannableString);
        // The TextView itself gets the same profile-launch listener, so a tap on the view, not
        // only on the span, opens the user's home page.
        mTvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(),"Notification");
            }
        });

        // The creation time goes through the shared default time formatter, keeping rows
        // consistent with the rest of the app.
        mTvTime.setText(FrameworksSystemUtils.getDefaultTimeFormat(notification.getCreateTime()));

        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(),"Notification");
            }
        });

        // A String switch compares with equals. An action outside these four values therefore
        // leaves the content text, follow button, cover visibility and background listener as an
        // earlier binding of this view left them.
        switch (notification.getAction()) {
            case "follow_user":
                mTvContent.setText(FrameworksStringUtils.getInstance().getString(R.string.community_notification_follow));
                mFollowView.setVisibility(VISIBLE);
                // Passes the user's follow state to FollowView, where 0 and 2 show the follow look
                // and 1 and 3 the following look.
                mFollowView.setState(notification.getUser().getFollowState());
                mIvCover.setVisibility(GONE);
                mFollowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user is read again at tap time, so the follow state checked below is
                        // the current one, not the one at binding.
                        if (notification.getUser() == null) {
                            return;
                        }
                        // States 0 and 2 send a follow request and states 1 and 3 an unfollow,
                        // matching the looks FollowView shows for them. Any other value does
                        // nothing.
                        switch (notification.getUser().getFollowState()) {
                            case 0:
                            case 2:
                                // 未关注
                                if (CommunityUtils.checkLogin((Activity) mContext)) {
                                    // The request is sent only when checkLogin returns true, while
                                    // the analytics event below fires either way.
                                    AirCommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), notification.getUser().getUserId());
                                }
                                // 通知tab 关注按钮埋点
                                UmengCommunityAnalytics.Notification_Follow();
                                break;
                            case 1:
                            case 3:
                                // 已经关注
                                if (CommunityUtils.checkLogin((Activity) mContext)) {
                                    AirCommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), notification.getUser().getUserId());
                                }
                                // 关注按钮埋点
                                UmengCommunityAnalytics.Notification_Unfollow();
                                break;
                        }
                    }
                });
                // For follow notifications the whole row opens the follower's profile rather than
                // a post.
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关注通知埋点
                        UmengCommunityAnalytics.Notification_Click(notification.getAction());
                        // 跳转到个人主页
                        UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(),"Notification");
                    }
                });
                break;
            case "like_post":
                mTvContent.setText(FrameworksStringUtils.getInstance().getString(R.string.community_notification_like));
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                // dontAnimate turns off Glide's transition, so a reused row swaps covers with no
                // fade. The placeholder colour fills the cover until the image arrives.
                Glide.with(mContext)
                        .load(notification.getPostCover())
                        .apply(new RequestOptions().placeholder(R.color.spiner_press_color).dontAnimate())
                        .into(mIvCover);
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点赞通知埋点
                        UmengCommunityAnalytics.Notification_Click(notification.getAction());
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
                break;
            // Comment and reply notifications share one branch and show the comment text itself
            // instead of a fixed string.
            case "comment_post":
            case "comment_response":
                mTvContent.setText(notification.getCommentContent());
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                Glide.with(mContext)
                        .load(notification.getPostCover())
                        .apply(new RequestOptions().placeholder(R.color.spiner_press_color).dontAnimate())
                        .into(mIvCover);
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 评论通知跳转埋点
                        UmengCommunityAnalytics.Notification_Click(notification.getAction());
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
                break;
        }
    }
}
