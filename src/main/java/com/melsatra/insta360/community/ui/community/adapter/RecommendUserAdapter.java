/*
 * Adapts a list of recommended users into rows showing avatar, name and follow state. Tapping a
 * row opens that user's home page, and tapping the follow view sends a follow or unfollow request
 * through AirCommunityController. The adapter registers itself on the default EventBus when
 * constructed and stays registered until unregister() is called. A successful user-update event
 * for a listed user triggers a fresh user fetch. The matching get-user reply then copies the
 * follow state into every matching entry and redraws the list.
 */
package com.melsatra.insta360.community.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.AirCommunityGetUserEvent;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.viewholder.RecommendUsersViewHolder;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<User> mRecommendUsers;

    public RecommendUserAdapter(Context context) {
        mContext = context;
        mRecommendUsers = new ArrayList<>();
        // Registration happens in the constructor. The owner must call unregister() to stop the
        // bus delivering events to this adapter and holding a reference to it.
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendUsersViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_community_recommend_users, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendUsersViewHolder recommendUsersViewHolder = (RecommendUsersViewHolder) holder;
        // The user is captured for both listeners, which are replaced on every bind so a recycled
        // row acts on its current user.
        final User user = mRecommendUsers.get(position);
        CommunityUtils.setAvatar(FrameworksApplication.getInstance(), user.getAvatarUrl(), recommendUsersViewHolder.mIvUserAvatar, 32);
        recommendUsersViewHolder.mTvNickName.setText(user.getUsername());
        recommendUsersViewHolder.mFollowView.setState(user.getFollowState());

        // user item 点击 事件
        recommendUsersViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), "FeedRecommendUsers");
            }
        });

        // 修改用户关注状态
        recommendUsersViewHolder.mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read at click time from the user object, so it reflects any update
                // applied by onAirCommunityGetUserEvent. States 1 and 3 unfollow, and 0 and 2
                // follow and log an analytics event. Any other value does nothing.
                switch (user.getFollowState()) {
                    case 1:
                    case 3:
                        AirCommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(),
                                user.getUserId());
                        break;
                    case 0:
                    case 2:
                        UmengProfilePageAnalytics.ProfilePage_ClickCustomProfilePageFollowButton();
                        AirCommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(),
                                user.getUserId());
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRecommendUsers.size();
    }

    /**
     * Replaces the list by reference without notifying, so the caller triggers the redraw.
     */
    public void setUsers(List<User> users) {
        mRecommendUsers = users;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // Only the first matching entry triggers a getUser request, then the loop returns. The
        // list itself is not changed here.
        if (event.getErrorCode() == 0) {
            for (User user : mRecommendUsers) {
                if (user.getUserId() != event.getUserId()) {
                    continue;
                }
                AirCommunityController.getInstance().getUser(FrameworksApplication.getInstance().getEventId(), user.getUserId());
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserEvent(AirCommunityGetUserEvent event) {
        // The reply is not filtered by event id, so any successful user fetch updates matching
        // rows. The whole list is redrawn even when nothing matched.
        if (event.getErrorCode() == 0) {
            for (User user : mRecommendUsers) {
                if (user.getUserId() == event.getUser().getUserId()) {
                    user.setFollowState(event.getUser().getFollowState());
                }
            }
            notifyDataSetChanged();
        }
    }
}
