/*
 * Shows a list of recommended users, each with avatar, name and a follow control, and keeps their
 * follow state current through the default EventBus. The constructor registers the adapter, so
 * unregister() must be called once the adapter is no longer used. Tapping a row opens that user's
 * home page, and tapping the follow control sends a follow or unfollow request based on the user's
 * stored state. A successful update event for a listed user triggers a fresh user fetch. The
 * fetched user's follow state is then copied into the list before the whole list is redrawn.
 */
package com.melsatra.insta360one.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360one.event.AirCommunityGetUserEvent;
import com.melsatra.insta360one.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.bean.struct.User;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.viewholder.RecommendUsersViewHolder;
import com.melsatra.insta360one.ui.user.UserHomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty and is replaced outright by setUsers; the event handlers change follow state on
     * its User objects in place.
     */
    private List<User> mRecommendUsers;

    public RecommendUserAdapter(Context context) {
        mContext = context;
        mRecommendUsers = new ArrayList<>();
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
        RecommendUsersViewHolder viewHolder = ((RecommendUsersViewHolder) holder);
        // The listeners below capture this User object, so a follow state later changed by
        // onAirCommunityGetUserEvent is the one read at click time.
        final User user = mRecommendUsers.get(position);
        CommunityUtils.setAvatar(
                AirApplication.getInstance(), user.getAvatarUrl(), viewHolder.mIvUserAvatar, 32);
        viewHolder.mTvNickName.setText(user.getUsername());
        viewHolder.mFollowView.setState(user.getFollowState());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), "FeedRecommendUsers");
            }
        });

        viewHolder.mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 0 and 2 log the click and send a follow request; 1 and 3 send an
                // unfollow; any other value does nothing.
                switch (user.getFollowState()) {
                    case 0:
                    case 2:
                        UmengProfilePageAnalytics.ProfilePage_ClickCustomProfilePageFollowButton();
                        AirCommunityController.getInstance().doFollow(AirApplication.getInstance().getEventId(), user.getUserId());
                        break;
                    case 1:
                    case 3:
                        AirCommunityController.getInstance().unFollow(AirApplication.getInstance().getEventId(), user.getUserId());
                    default:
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
     * Keeps the given list itself rather than a copy and sends no change notification, so the
     * caller decides when the view is redrawn.
     */
    public void setUsers(List<User> users) {
        mRecommendUsers = users;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(final AirCommunityUserUpdateEvent event) {
        // Only a successful event (code 0) for a listed user triggers a re-fetch, and the loop
        // returns after the first match so just one request is sent.
        if (event.getErrorCode() == 0) {
            for (User user : mRecommendUsers) {
                if (user.getUserId() == event.getUserId()) {
                    AirCommunityController.getInstance().getUser(AirApplication.getInstance().getEventId(), user
                            .getUserId());
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserEvent(final AirCommunityGetUserEvent event) {
        // Every entry with the fetched user's id takes its follow state, and the list is redrawn
        // after any successful fetch, even when no entry matched.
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
