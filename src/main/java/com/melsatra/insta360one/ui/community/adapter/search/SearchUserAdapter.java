/*
 * Shows user search results in a RecyclerView, or a single placeholder row for loading, error or
 * no-result when the list is empty. Each user row binds avatar, name, post and follower counts and
 * a follow toggle, and a tap opens that user's home screen. The adapter listens on the default
 * EventBus: a login change rebinds every row, and a successful update for a listed user triggers a
 * fresh fetch of that user. The reply to that fetch is matched by its event id and copied into the
 * matching rows. The owner must call unregister() when done, because the constructor registers
 * with the bus.
 */
package com.melsatra.insta360one.ui.community.adapter.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunityGetUserEvent;
import com.melsatra.insta360one.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.bean.struct.User;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.view.EmptyView;
import com.melsatra.insta360one.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.SearchUserViewHolder;
import com.melsatra.insta360one.ui.user.UserHomeActivity;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_USER = 2;

    private Context mContext;
    private List<User> mUserList;
    /**
     * Read only while the list is empty, to pick the placeholder's status; it starts as LOADING so
     * an adapter with no data yet shows a spinner state rather than an empty result.
     */
    private SearchUserAdapter.EmptyState mEmptyState = EmptyState.LOADING;

    /**
     * Event ids of getUser requests this adapter started; replies whose ids are not in here belong
     * to other subscribers and are ignored.
     */
    private List<Integer> mGetUserEventIdList = new ArrayList<>();

    private SearchUserAdapter.IOnClickRefreshListener mListener;

    /**
     * Registration happens here, so the bus keeps this adapter reachable until unregister() is
     * called.
     */
    public SearchUserAdapter(Context context) {
        this.mContext = context;
        this.mUserList = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two defined; getItemViewType only ever
        // returns those two.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_EMPTY:
                holder = new EmptyViewHolder(new EmptyView(mContext));
                break;
            case TYPE_USER:
                holder = new SearchUserViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_user, parent, false)
                );
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case TYPE_EMPTY: {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

                // The retry click is forwarded to whatever listener is set at click time, so
                // setting it after binding still works; with no listener the click does nothing.
                emptyViewHolder.mEmptyView.mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onClickRefresh();
                        }
                    }
                });
                // Sized from the activity, so mContext must be an Activity or the cast fails.
                emptyViewHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());

                switch (mEmptyState) {
                    case LOADING: {
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.LOADING);
                        break;
                    }
                    case ERROR: {
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.ERROR);
                        break;
                    }
                    case NO_RESULT: {
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                        break;
                    }
                }

                break;
            }
            case TYPE_USER: {
                SearchUserViewHolder viewHolder = (SearchUserViewHolder) holder;
                // Safe to index directly because TYPE_USER is returned only when the list is
                // non-empty, and then the item count equals the list size.
                final User user = mUserList.get(position);

                CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), viewHolder.mIvAvatar, 32);
                viewHolder.mTvName.setText(user.getUsername());
                // Official users get only the post count followed by a trailing space; others get
                // the post count, a space and the follower count.
                viewHolder.mTvExtra.setText(AirApplication.getInstance().getString(R.string.user_post_count, CommunityUtils.getCommunityCountFormat(user.getPostCount())) + " " + (user.isOfficial() ? "" : AirApplication.getInstance().getString(R.string.user_follower_count, CommunityUtils.getCommunityCountFormat(user.getFollowerCount()))));

                // The follow control is hidden for the signed-in user's own entry.
                if (CommunityUtils.isMySelf(user.getUserId())) {
                    viewHolder.mFollowView.setVisibility(View.GONE);
                } else {
                    viewHolder.mFollowView.setVisibility(View.VISIBLE);
                }

                // With no logged-in user the control is forced to state 0 whatever the stored
                // follow state is.
                if (LoginUser.getInstance() == null) {
                    viewHolder.mFollowView.setState(0);
                } else {
                    viewHolder.mFollowView.setState(user.getFollowState());
                }

                viewHolder.mFollowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // States 0 and 2 send a follow request, states 1 and 3 send an unfollow;
                        // any other value does nothing. follow and unFollow check login again
                        // before sending.
                        if (CommunityUtils.checkLogin((Activity) mContext)) {
                            switch (user.getFollowState()) {
                                case 0:
                                case 2:
                                    follow(user);
                                    break;
                                case 1:
                                case 3:
                                    unFollow(user);
                                    break;
                            }
                        }
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserHomeActivity.launch((Activity) mContext, user.getUserId(), user.getUsername(), "SearchUserAdapter");
                    }
                });

                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mUserList.size() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_USER;
    }

    private int getDefaultEmptyViewHeight() {
        // Application height minus 92 dp; for example 1920 px at 3x density gives 1920 - 276 =
        // 1644 px.
        return SystemUtils.getApplicationSize((Activity) mContext)[1] - SystemUtils.dp2px(44 + 48);
    }

    private void follow(User user) {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            // A fresh event id tags the request; unlike getUser calls, it is not stored in
            // mGetUserEventIdList.
            int eventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().doFollow(eventId, user.getUserId());
        }
    }

    private void unFollow(User user) {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            int eventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().unFollow(eventId, user.getUserId());
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, the placeholder.
        return mUserList.size() == 0 ? 1 : mUserList.size();
    }

    public void setUsers(List<User> users) {
        // The given list is kept as is, not copied, so later changes to it by the caller and
        // clear() act on the same list.
        mUserList = users;
        notifyDataSetChanged();
    }

    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;
        notifyDataSetChanged();
    }

    public void clear() {
        mUserList.clear();
        notifyDataSetChanged();
    }

    public void setOnClickRefreshListener(IOnClickRefreshListener listener) {
        this.mListener = listener;
    }

    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT
    }

    public interface IOnClickRefreshListener {
        void onClickRefresh();
    }


    /********************************************************************* EventBus **********************************************************************/



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Rebinding every row re-runs the login check that picks the follow state.
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // Only the first listed user with the updated id gets a refetch; its event id is recorded
        // so the reply can be recognised.
        if (event.getErrorCode() == 0) {
            for (User user : mUserList) {
                if (user != null && user.getUserId() == event.getUserId()) {
                    int getUserEventId = AirApplication.getInstance().getEventId();
                    mGetUserEventIdList.add(getUserEventId);
                    AirCommunityController.getInstance().getUser(getUserEventId, user.getUserId());
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserEvent(AirCommunityGetUserEvent event) {
        if (mGetUserEventIdList.contains(event.getEventId())) {
            // The Integer cast selects remove(Object); with a plain int, remove(int) would treat
            // the event id as a list index.
            mGetUserEventIdList.remove((Integer) event.getEventId());
            if (event.getErrorCode() == 0) {
                for (int i = 0; i < mUserList.size(); i++) {
                    User user = mUserList.get(i);
                    // No break, so every row with this id is refreshed and redrawn individually.
                    if (user.getUserId() == event.getUser().getUserId()) {
                        user.setUserId(event.getUser().getUserId());
                        user.setUsername(event.getUser().getUsername());
                        user.setAvatarUrl(event.getUser().getAvatarUrl());
                        user.setFollowState(event.getUser().getFollowState());
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

}
