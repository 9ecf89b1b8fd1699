/*
 * Fills a community notification row from a Notification: the sender's avatar, a clickable user
 * name, the time, and a body chosen by the notification's action. For likes and comments the row
 * shows the post cover, and tapping the row opens the post. For follows it shows a FollowView that
 * follows or unfollows the sender, and tapping the row opens the sender's home page. The
 * constructors inflate and bind the row once, and setNotification can be called again on the same
 * view to refill a recycled row.
 */
package com.melsatra.insta360one.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.application.GlideApp;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.SinglePostListActivity;
import com.melsatra.insta360one.ui.community.bean.struct.Notification;
import com.melsatra.insta360one.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.user.UserHomeActivity;
import com.melsatra.insta360one.util.Logger;

public class NotificationView extends RelativeLayout {

    private static final Logger sLogger = Logger.getLogger(NotificationView.class);

    /**
     * Cast to Activity when launching the user page and when checking login, so this view must be
     * created with an activity context.
     */
    private Context mContext;
    @Bind(R.id.notification_avatar) ImageView mIvAvatar;
    @Bind(R.id.notification_username) TextView mTvUserName;
    @Bind(R.id.notification_time) TextView mTvTime;
    @Bind(R.id.notification_content) TextView mTvContent;
    @Bind(R.id.notification_cover) ImageView mIvCover;
    @Bind(R.id.notification_follow) FollowView mFollowView;


    public NotificationView(Context context) {
        super(context);
        initView(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_notification,
                this);
        ButterKnife.bind(this);
    }

    public void setNotification(final Notification notification) {
        CommunityUtils.setAvatar(mContext, notification.getUser().getAvatarUrl(), mIvAvatar, 32);
        // The whole user name, from index 0 to its length, is wrapped in a clickable span drawn in
        // the dark community color. The exclusive flags keep text added at either end outside the
        // span.
        SpannableString spannableString = new SpannableString(notification.getUser().getUsername());
        spannableString.setSpan(new TextClickableSpan(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch((Activity) mContext, notification.getUser().getUserId(),
                        notification.getUser().getUsername(), "Notification");
            }
        }, mContext.getResources().getColor(R.color.community_black_dark)), 0,
                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvUserName.setText(spannableString);
        // The avatar, the name's span and the name view itself all open the same user page, with
        // "Notification" as the source label.
        mTvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch((Activity) mContext, notification.getUser().getUserId(),
                        notification.getUser().getUsername(), "Notification");
            }
        });
        mTvTime.setText(CommunityUtils.getCommunityTimeFormat(notification.getCreateTime()));
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch((Activity) mContext, notification.getUser().getUserId(),
                        notification.getUser().getUsername(), "Notification");
            }
        });

        // Each handled action sets the follow button's and the cover's visibility and a new row
        // click listener, so a recycled row shows none of its previous action's parts. An unknown
        // action changes none of these and keeps the previous body text and listeners.
        switch (notification.getAction()) {
            case "like_post":
                mTvContent.setText(mContext.getString(R.string.community_notification_like));
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                // dontAnimate drops the fade-in, and the color placeholder fills the cover slot
                // until the image arrives.
                GlideApp.with(mContext)
                        .load(notification.getPostCover())
                        .dontAnimate()
                        .placeholder(R.color.spiner_press_color)
                        .into(mIvCover);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row opens the liked post in the single post
                        // screen, with "notification" as the source label.
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
                break;
            case "follow_user":
                mTvContent.setText(mContext.getString(R.string.community_notification_follow));
                mFollowView.setVisibility(VISIBLE);
                // The button's look comes from the follow state held on the notification's user
                // when the row is bound.
                mFollowView.setState(notification.getUser().getFollowState());
                mIvCover.setVisibility(GONE);
                mFollowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is read again at click time, so the value on the user object
                        // at that moment decides which request is sent. Example: state 2 sends a
                        // follow request, state 3 sends an unfollow, and any other value sends
                        // nothing.
                        if (notification.getUser() != null) {
                            switch (notification.getUser().getFollowState()) {
                                // not following yet: follow
                                case 0:
                                case 2:
                                    // A request is sent only after the login check passes. Both
                                    // requests use the application's current event id and the
                                    // sender's user id.
                                    if (CommunityUtils.checkLogin((Activity) mContext)) {
                                        AirCommunityController.getInstance().doFollow(
                                                AirApplication.getInstance().getEventId(),
                                                notification.getUser().getUserId());
                                    }
                                    break;
                                // already following: unfollow
                                case 1:
                                case 3:
                                    if (CommunityUtils.checkLogin((Activity) mContext)) {
                                        AirCommunityController.getInstance().unFollow(
                                                AirApplication.getInstance().getEventId(),
                                                notification.getUser().getUserId());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This launch passes the plain Context, while the avatar and name launches
                        // cast it to Activity.
                        UserHomeActivity.launch(mContext, notification.getUser().getUserId(),
                                notification.getUser().getUsername(), "Notification");
                    }
                });
                break;
            case "comment_post":
            case "comment_response":
                // Both comment actions show the comment text itself as the body, not a fixed
                // string.
                mTvContent.setText(notification.getCommentContent());
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                GlideApp.with(mContext)
                        .load(notification.getPostCover())
                        .dontAnimate()
                        .placeholder(R.color.spiner_press_color)
                        .into(mIvCover);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
                break;
            default:
                break;
        }
    }
}
