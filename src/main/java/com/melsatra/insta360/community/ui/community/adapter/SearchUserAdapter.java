/*
 * Shows user search results, one row per user, or a single empty row with a loading, error or
 * no-result state when the list is empty. Each row shows avatar, name, post and follower counts
 * and a follow button, and opens the user's home page on click. The adapter registers itself on
 * the default EventBus when built, so the owner must call unregister when done. When a listed user
 * is reported updated, it requests that user's data under a new event id and applies only
 * responses whose ids it issued, updating matching rows in place.
 */
package com.melsatra.insta360.community.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.AirCommunityGetUserEvent;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.view.EmptyView;
import com.melsatra.insta360.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchUserViewHolder;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_USER is used for every row while there are users, TYPE_EMPTY for the lone placeholder
     * row.
     */
    private static final int TYPE_USER = 2;
    private static final int TYPE_EMPTY = 1;

    /**
     * Chooses the empty row's status; it begins at LOADING until setEmptyState changes it.
     */
    private EmptyState mEmptyState = EmptyState.LOADING;
    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT
    }

    private Context mContext;
    private IOnClickRefreshListener mListener;

    /**
     * Stored by reference from setUsers; clear() and the get-user handler change that same list
     * object.
     */
    private List<User> mUserList;
    /**
     * Event ids of getUser requests this adapter issued; responses with other ids are ignored, and
     * each matched id is removed once handled.
     */
    private List<Integer> mGetUserEventIdList = new ArrayList<>();

    public SearchUserAdapter(Context context) {
        mContext = context;
        mUserList = new ArrayList<>();
        // Starts delivery to the three @Subscribe methods; unregister must be called to stop it.
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_USER:
                viewHolder = new SearchUserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_user, parent, false));
                break;
            case TYPE_EMPTY:
                viewHolder = new EmptyViewHolder(new EmptyView(mContext));
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_USER:
                SearchUserViewHolder userViewHolder = (SearchUserViewHolder) holder;
                final User user = mUserList.get(position);
                CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), userViewHolder.mIvAvatar, 32);
                userViewHolder.mTvName.setText(user.getUsername());
                // Builds the second line from the formatted post count, a space and the follower
                // count; official users get no follower part, so their text ends with the space.
                String extra = FrameworksStringUtils.getInstance().getString(R.string.user_post_count, CommunityUtils.getCommunityCountFormat(user.getPublicPostCount()));
                extra += " ";
                extra += user.isOfficial() ? "" : FrameworksStringUtils.getInstance().getString(R.string.user_follower_count, CommunityUtils.getCommunityCountFormat(user.getFollowerCount()));
                userViewHolder.mTvExtra.setText(extra);
                // The follow button is hidden on the viewer's own row.
                if (CommunityUtils.isMySelf(user.getUserId())) {
                    userViewHolder.mFollowView.setVisibility(View.GONE);
                } else {
                    userViewHolder.mFollowView.setVisibility(View.VISIBLE);
                }
                // Shows state 0 when nobody is logged in, otherwise the user's follow state; the
                // login-change handler rebinds all rows so this is re-evaluated.
                userViewHolder.mFollowView.setState(LoginUser.getInstance() == null ? 0 : user.getFollowState());
                // A follow state outside 0 to 3 does nothing; follow and unFollow check login
                // again before calling the controller.
                userViewHolder.mFollowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 判断是否登录
                        if (CommunityUtils.checkLogin(((Activity)mContext))) {
                            // states 0 and 2 follow, states 1 and 3 unfollow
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

                userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last argument labels the screen the launch came from.
                        UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), "SearchUserAdapter");
                    }
                });
                break;
            case TYPE_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // Retry on the error view goes through the owner's refresh listener, if one is
                // set.
                emptyViewHolder.mEmptyView.mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickRefresh();
                        }
                    }
                });
                emptyViewHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());
                switch (mEmptyState) {
                    case LOADING:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.LOADING);
                        break;
                    case ERROR:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.ERROR);
                        break;
                    case NO_RESULT:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                        break;
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // At least one row: an empty user list still yields the placeholder.
        return mUserList.size() != 0 ? mUserList.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored: either every row is a user or the only row is the empty one.
        return mUserList.size() != 0 ? TYPE_USER : TYPE_EMPTY;
    }

    private int getDefaultEmptyViewHeight() {
        // Requires an Activity context; the second value of the application size minus 92 dp in
        // pixels.
        return SystemUtils.getApplicationSize((Activity)mContext)[1] - SystemUtils.dp2px(48 + 44);
    }

    private void follow(User user) {
        // 判断是否登录
        if (CommunityUtils.checkLogin(((Activity)mContext))) {
            // The row is not changed here; only the event handlers below or new data passed to
            // setUsers update it.
            AirCommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
        }
    }

    private void unFollow(User user) {
        // 判断是否登录
        if (CommunityUtils.checkLogin(((Activity)mContext))) {
            AirCommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
        }
    }

    /**
     * Keeps the caller's list object itself and refreshes; it must not be null.
     */
    public void setUsers(List<User> userList) {
        mUserList = userList;
        notifyDataSetChanged();
    }

    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;
        notifyDataSetChanged();
    }

    /**
     * Empties the list last passed to setUsers in place, then refreshes to show the empty row.
     */
    public void clear() {
        mUserList.clear();
        notifyDataSetChanged();
    }

    public interface IOnClickRefreshListener {
        void onClickRefresh();
    }

    public void setOnClickRefreshListener(IOnClickRefreshListener listener) {
        this.mListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // On success only, finds the first listed user with the event's id, records a fresh event
        // id and asks the controller for that user's data; the break sends one request even if the
        // user is listed twice.
        if (event.getErrorCode() == 0) {
            for (User user : mUserList) {
                if (user != null && user.getUserId() == event.getUserId()) {
                    int eventId = FrameworksApplication.getInstance().getEventId();
                    mGetUserEventIdList.add(eventId);
                    AirCommunityController.getInstance().getUser(eventId, user.getUserId());
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserEvent(AirCommunityGetUserEvent event) {
        // Handles only responses to requests this adapter made.
        if (mGetUserEventIdList.contains(event.getEventId())) {
            // The Integer cast selects remove(Object), removing the id itself; remove(int) would
            // treat the id as an index.
            mGetUserEventIdList.remove((Integer)event.getEventId());
            if (event.getErrorCode() == 0) {
                // No break, so every row with the same user id gets the new name, avatar and
                // follow state and is redrawn alone; the counts are not copied.
                for (int i = 0; i < mUserList.size(); i++) {
                    User user = mUserList.get(i);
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
