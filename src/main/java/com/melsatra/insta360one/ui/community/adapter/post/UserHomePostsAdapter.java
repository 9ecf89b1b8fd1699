/*
 * Base adapter for a user's home page: a single header row, refreshed at position 0 when the
 * profile changes, followed by post tiles and mGroupSize extra rows added to the base count.
 * refresh installs the profile and the first page of posts, and later pages come through
 * addUserHomePostsBean. When a user-update event names the shown user, a fresh profile is
 * requested under a new event id. Only the response with that id replaces the profile and rebinds
 * row 0.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360one.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.bean.UserHomeAllBean;
import com.melsatra.insta360one.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360one.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360one.ui.community.view.UserView;
import com.melsatra.insta360one.ui.community.viewholder.GroupHeaderViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.UserViewHolder;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class UserHomePostsAdapter extends BasePostImagesAdapter {

    /**
     * View types built here when the base adapter returns no holder for them.
     */
    static final int TYPE_USER = 1;
    static final int TYPE_GROUP_HEADER = 2;
    private static final String PAYLOAD_USER = "PAYLOAD_USER";
    private static final Logger sLogger = Logger.getLogger(UserHomePostsAdapter.class);
    /**
     * Total post count reported with the latest page; getUserPostCount returns it.
     */
    long mTotalCount;
    IOnClickUserHomeItemListener mOnClickUserHomeItemListener;
    /**
     * Extra rows added to the base item count; nothing in this class changes it from 0.
     */
    int mGroupSize = 0;
    /**
     * Last measured height of the user view, starting at 176 dp; it is subtracted when sizing the
     * empty view.
     */
    private int mUserHeight = SystemUtils.dp2px(176);
    /**
     * Id of the latest user-info request; responses carrying any other id are ignored.
     */
    private int mGetUserInfoEventId;
    private UserHomeInfoBean mUserHomeInfoBean;

    public UserHomePostsAdapter(Context context) {
        super(context);
        mAdapterName = "UserHomePosts";
        setFooterBackgroundColor(context.getResources().getColor(R.color.white));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder == null) {
            switch (viewType) {
                case TYPE_USER:
                    // The user row is a UserView built in code, while group headers are inflated
                    // from the sticky header layout.
                    return new UserViewHolder(new UserView(parent.getContext()));
                case TYPE_GROUP_HEADER:
                    return new GroupHeaderViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_community_list_sticky_header, parent, false));
                default:
                    return null;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(viewHolder, position, payloads);
        switch (getItemViewType(position)) {
            case TYPE_USER:
                // The profile is rebound on a full bind or when the first payload is PAYLOAD_USER;
                // other partial updates keep the current view. The height is read right after
                // binding, and a view that has not been laid out yet reports 0.
                if (payloads == null || payloads.isEmpty() || payloads.get(0).equals(PAYLOAD_USER)) {
                    UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
                    userViewHolder.mUserView.setUserHomeInfoBean(mUserHomeInfoBean);
                    mUserHeight = userViewHolder.mUserView.getHeight();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + mGroupSize;
    }

    @Override
    int getHeaderSize() {
        return 1;
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        // Example: with the starting user height of 176 dp, the empty view is about 176 + 32 = 208
        // dp shorter than the base height.
        return super.getDefaultEmptyViewHeight() - mUserHeight - SystemUtils.dp2px(32);
    }

    public void addUserHomePostsBean(UserHomePostsBean userHomePostsBean) {
        mTotalCount = userHomePostsBean.getTotalCount();
        // The page number, not a post id, is handed to addItems as the paging cursor.
        addItems(userHomePostsBean.getPosts(), userHomePostsBean.getPage());
    }

    public void refresh(UserHomeAllBean userHomeAllBean) {
        // Every row is notified with PAYLOAD_USER before the posts are cleared, so the user row
        // picks up the new profile through the payload path. The new posts then replace the old
        // list.
        mUserHomeInfoBean = userHomeAllBean.getUserHomeInfoBean();
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_USER);
        clearItems();
        addUserHomePostsBean(userHomeAllBean.getUserHomePostsBean());
    }

    public void setOnClickUserHomeItemListener(IOnClickUserHomeItemListener onClickUserHomeItemListener) {
        mOnClickUserHomeItemListener = onClickUserHomeItemListener;
    }

    public long getUserPostCount() {
        return mTotalCount;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // Ignores failed updates and updates for other users, and does nothing before a profile
        // has been loaded.
        if (event.getErrorCode() == 0 && mUserHomeInfoBean != null && event.getUserId() == mUserHomeInfoBean.mUserId) {
            mGetUserInfoEventId = AirApplication.getInstance().getEventId();
            // Each request takes a new event id, so only the newest response is accepted.
            AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, mUserHomeInfoBean.mUserId, true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        // Drops responses to other requests, including older requests from this adapter.
        if (event.getEventId() != mGetUserInfoEventId) return;
        if (event.getErrorCode() == 0) {
            mUserHomeInfoBean = event.getUserHomeInfoBean();
            // A change without a payload takes the full bind path, which rebinds the stored
            // profile.
            notifyItemChanged(0);
        }
    }

    /**
     * Callback for the group header button, stored by setOnClickUserHomeItemListener.
     */
    public interface IOnClickUserHomeItemListener {
        void onClickGroupHeaderBtn();
    }
}
