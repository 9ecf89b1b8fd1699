/*
 * Builds the feed of accounts the user follows, where each row wraps either a post or an account.
 * An optional horizontal strip of recommended users sits on top. The strip is a nested
 * RecommendUserAdapter owned by this adapter, and its item count decides whether the header row
 * exists. View types come from inspecting each Feed's target. Data positions are found by
 * subtracting the header, and post-only indexes by counting post rows up to a position.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.adapter.RecommendUserAdapter;
import com.melsatra.insta360one.ui.community.adapter.RecommendUsersRecyclerViewHolder;
import com.melsatra.insta360one.ui.community.bean.FollowPostsBean;
import com.melsatra.insta360one.ui.community.bean.struct.Feed;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.bean.struct.User;
import com.melsatra.insta360one.ui.community.view.PostView;
import com.melsatra.insta360one.ui.community.viewholder.PostViewHolder;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowPostsAdapter extends BasePostsAdapter {
    private final Logger sLogger = Logger.getLogger(FollowPostsAdapter.class);
    private static final int TYPE_FEED = 1000 + 4;// feed是post
    private static final int TYPE_ACCOUNT = 1000 + 5;// feed是account
    private static final int TYPE_RECOMMEND_USERS = 1000 + 6;// 推荐关注头部

    /**
     * Shared by every recommend-users row holder and unregistered together with this adapter.
     */
    private RecommendUserAdapter mRecommendUserAdapter;

    public FollowPostsAdapter(Context context) {
        super(context);
        mRecommendUserAdapter = new RecommendUserAdapter(context);
        mAdapterName = "FollowPosts";
    }

    @Override
    public void unregister() {
        super.unregister();
        // Also unregisters the nested adapter, since this class created it.
        mRecommendUserAdapter.unregister();
    }

    @Override
    public int getItemViewType(int position) {
        if (getHeaderSize() == 1 && position == 0) {//推荐用户头部
            return TYPE_RECOMMEND_USERS;
        } else {
            // Any position past the last feed is an extra trailing row. It returns 10002 when
            // there is no data and 10001 otherwise.
            if (position >= mData.size() + getHeaderSize()) {//越界
                return mData.size() == 0 ? 10002 : 10001;
            } else {// 是Post或Account
                // Subtracting the header size maps the row to its feed index. For example, with
                // the strip shown, row 3 reads feed 2.
                Feed feed = (Feed) mData.getData(position - getHeaderSize());
                Object o = feed.getTarget();
                if (o instanceof Post) {
                    return TYPE_FEED;
                } else {// 是达人
                    return TYPE_ACCOUNT;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

        if (viewHolder == null) {
            switch (viewType) {
                case TYPE_FEED:
                    PostView postView = new PostView(mContext);
                    postView.setAdapterName(mAdapterName);
                    viewHolder = new PostViewHolder(postView);
                    break;
                case TYPE_RECOMMEND_USERS:
                    RecommendUsersRecyclerViewHolder recommendUsersRecyclerViewHolder = new RecommendUsersRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_recommend_recycler_users, parent, false));
                    // The strip scrolls horizontally, and its adapter is the single shared
                    // mRecommendUserAdapter instead of a new one per holder.
                    recommendUsersRecyclerViewHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                    recommendUsersRecyclerViewHolder.mRecyclerView.setAdapter(mRecommendUserAdapter);
                    viewHolder = recommendUsersRecyclerViewHolder;
                    break;
                // Returns null for types this class does not know, after the base class has also
                // declined them.
                default:
                    return null;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        switch (getItemViewType(position)) {
            case TYPE_FEED: {
                // A full bind installs the feed, the FOLLOW mode and the listener. A bind whose
                // first payload is "PAYLOAD_DATA" only asks the existing PostView to redraw from
                // its data.
                if (payloads == null || payloads.isEmpty()) {
                    final PostViewHolder postViewHolder = (PostViewHolder) holder;
                    postViewHolder.mPostView.setFeed(getFeed(position));
                    postViewHolder.mPostView.setMode(PostView.Mode.FOLLOW);
                    postViewHolder.mPostView.setOnPostViewListener(new PostView.IOnPostViewListener() {
                        @Override
                        public int getPosition() {
                            // Asks the holder for its adapter position at call time, so the value
                            // stays right after rows above it are inserted or removed.
                            return postViewHolder.getAdapterPosition();
                        }

                        @Override
                        public void onTitleExpandChanged(boolean expanded) {
                            postViewHolder.mPostView.setTitleExpanded(expanded);
                        }

                        @Override
                        public void onMediaClick(PostView view) {
                            // The listener is stored under the base type and cast to
                            // IOnClickBasePostsAdapterItemListener when a media click arrives.
                            if (mOnClickBaseCommunityAdapterItemListener != null) {
                                ((IOnClickBasePostsAdapterItemListener) mOnClickBaseCommunityAdapterItemListener).onPostMediaClick(view);
                            }
                        }
                    });
                } else if (payloads.get(0).equals("PAYLOAD_DATA")) {
                    PostViewHolder postViewHolder = (PostViewHolder) holder;
                    postViewHolder.mPostView.notifyDataChanged();
                }
            }
            break;
            case TYPE_RECOMMEND_USERS: {
                if (payloads == null || payloads.isEmpty()) {
                    // On a full bind of the strip, the nested adapter is told to reload its users.
                    mRecommendUserAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    @Override
    int getHeaderSize() {
        //如果没有推荐达人，则不显示该头部
        return mRecommendUserAdapter.getItemCount() == 0 ? 0 : 1;
    }

    @Override
    Post getPostFromData(Object data) {
        Object object = ((Feed) data).getTarget();
        // Account feeds yield null, because only Post targets count as posts.
        return object instanceof Post ? (Post) object : null;
    }

    private Feed getFeed(int position) {
        int dataPosition = position - getHeaderSize();
        // Returns null for the header row and for any position past the data. For example, with
        // the strip shown, row 0 gives dataPosition -1 and so null.
        return dataPosition < 0 || dataPosition > mData.size() - 1 ? null : (Feed) mData.getData(dataPosition);
    }

    @Override
    public List<String> getPreLoadUrls(int first, int visibleCount) {
        List<String> list = new ArrayList<>();
        // Starts at 1 to skip the first visible row. For example, first=4 and visibleCount=3
        // checks rows 5 and 6 and collects only the covers of post feeds.
        for (int i = 1; i < visibleCount; i++) {//跳过第一个
            Feed feed = getFeed(first + i);
            if (feed != null && feed.getTarget() instanceof Post) {
                list.add(((Post) feed.getTarget()).getCover());
            }
        }
        return list;
    }

    @Override
    int getDataPosition(int position) {
        long start = SystemClock.elapsedRealtime();
        int index = -1;
        int itemType = getItemViewType(position);
        // Returns -1 for header, account and trailing rows.
        if (itemType != TYPE_FEED) {//不是post
            return index;
        }
        // Counts post rows from 0 through position, which gives the index among posts only. For
        // example, with strip, post, account, post at rows 0 to 3, row 3 counts two posts and
        // returns 1. The scan is linear in the position, and its elapsed time is logged.
        for (int i = 0; i <= position; i++) {
            int currentItemType = getItemViewType(i);
            if (currentItemType == TYPE_FEED) {
                index += 1;
            }
        }
        long end = SystemClock.elapsedRealtime();
        sLogger.d("getPost cost time: " + (end - start) + " ms");
        return index;
    }

    public void setRecommendUsers(List<User> users) {
        mRecommendUserAdapter.setUsers(users);
        // Notifies the whole list because the header can appear or vanish here, which moves every
        // data row by one.
        notifyDataSetChanged();
    }

    public void refresh(FollowPostsBean followPostsBean) {
        clearItems();

        // Feed time is passed as the paging value for this page.
        addItems(followPostsBean.getFeeds(), followPostsBean.getFeedTime());
    }

    public void addFollowPostsBean(FollowPostsBean followPostsBean) {
        addItems(followPostsBean.getFeeds(), followPostsBean.getFeedTime());
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        // The empty view is 56dp shorter than the base default in this list.
        return super.getDefaultEmptyViewHeight() - SystemUtils.dp2px(56f);
    }
}
