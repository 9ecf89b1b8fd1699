/*
 * Base adapter that binds a list of Post items held in a BasePostsData and keeps those items
 * current through EventBus. The constructor registers the adapter with EventBus, and unregister
 * stops delivery. When a post-update or user-update event arrives, the matching posts are
 * re-fetched under fresh event ids recorded in mGetPostEventIdList. The matching post-bean reply
 * copies the new fields into the cached Post and triggers a PAYLOAD_DATA refresh, which
 * onBindViewHolder handles by calling notifyDataChanged instead of doing a full rebind.
 * getDataPosition maps list rows to data indices for binding, getPost and the event handlers'
 * callbacks.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melsatra.insta360one.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360one.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360one.event.AirCommunityPostUpdateEvent;
import com.melsatra.insta360one.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.adapter.BaseCommunityAdapter;
import com.melsatra.insta360one.ui.community.bean.struct.BasePostsData;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.view.PostView;
import com.melsatra.insta360one.ui.community.viewholder.PostViewHolder;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePostsAdapter extends BaseCommunityAdapter {

    private static final Logger sLogger = Logger.getLogger(BasePostsAdapter.class);

    /**
     * Payload marking a change to a post's counts, flags, comments or user only. Binding with this
     * payload refreshes the existing view without setting a new post.
     */
    static final String PAYLOAD_DATA = "PAYLOAD_DATA";

    static final int TYPE_POST = 101;

    /**
     * Event ids of the post fetches this adapter started. Replies with other ids are ignored.
     */
    private List<Integer> mGetPostEventIdList = new ArrayList<>();

    BasePostsAdapter(final Context context) {
        super(context);
        mData = new BasePostsData();
        mAdapterName = "BasePosts";

        // Registration keeps the adapter subscribed until unregister is called.
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= (((BasePostsData) mData).size() + getHeaderSize())) {
            // FooterView
            return ((BasePostsData) mData).size() == 0 ? 10002 : 10001;
        } else {
            return TYPE_POST;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder == null) {
            switch (viewType) {
                case TYPE_POST:
                    PostView postView = new PostView(mContext);
                    postView.setAdapterName(mAdapterName);
                    viewHolder = new PostViewHolder(postView);
                    break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        switch (getItemViewType(position)) {
            case TYPE_POST:
                // A PAYLOAD_DATA bind only refreshes the view's content. Any other non-empty
                // payload leaves the row untouched.
                if (payloads != null && !payloads.isEmpty()) {
                    if (payloads.get(0).equals(PAYLOAD_DATA)) {
                        PostViewHolder postViewHolder = (PostViewHolder) holder;
                        postViewHolder.mPostView.notifyDataChanged();
                    }
                } else {
                    final PostViewHolder postViewHolder = (PostViewHolder) holder;
                    int actualPosition =  getDataPosition(position);
                    postViewHolder.mPostView.setPost(getPostFromData(((BasePostsData) mData).getData(actualPosition)));
                    // The mode is reset on each full bind because the view may be recycled.
                    // Subclasses that call this method first can override it afterwards.
                    postViewHolder.mPostView.setMode(PostView.Mode.DEFAULT);
                    // Title expansion is stored per data item in the attributes, so the state is
                    // restored when a recycled view binds the same post.
                    postViewHolder.mPostView.setTitleExpanded(((BasePostsData) mData).getAttributes(actualPosition).isTitleExpanded());
                    postViewHolder.mPostView.setOnPostViewListener(new PostView.IOnPostViewListener() {

                        @Override
                        public int getPosition() {
                            return postViewHolder.getAdapterPosition();
                        }

                        @Override
                        public void onTitleExpandChanged(boolean isExpanded) {
                            int position = postViewHolder.getAdapterPosition();
                            // The data index is derived again at the moment of the change, so it
                            // matches the row's current position. The attribute is written before
                            // the view is updated.
                            int actualPosition = getDataPosition(position);
                            ((BasePostsData) mData).getAttributes(actualPosition).setTitleExpanded(isExpanded);
                            postViewHolder.mPostView.setTitleExpanded(isExpanded);
                        }

                        @Override
                        public void onMediaClick(PostView postView) {
                            if (mOnClickBaseCommunityAdapterItemListener != null) {
                                ((IOnClickBasePostsAdapterItemListener) mOnClickBaseCommunityAdapterItemListener).onPostMediaClick(postView);
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is data items plus header rows plus the single footer row.
        return ((BasePostsData) mData).size() + getHeaderSize() + getFooterSize();
    }

    abstract int getHeaderSize();

    int getFooterSize() {
        return 1;
    }

    public Post getPost(int listPosition) {
        int dataPosition = getDataPosition(listPosition);
        // Returns null for non-post rows, which map to -1, and for indices past the end of the
        // data.
        return dataPosition < 0 || dataPosition > ((BasePostsData) mData).size() - 1 ?
                null : getPostFromData(((BasePostsData) mData).getData(dataPosition));
    }

    Post getPostFromData(Object data) {
        return (Post) data;
    }

    /**
     * list 结点位置和 mData 数据位置的转换
     *
     * @return mData 数据位置
     */
    int getDataPosition(int listPosition) {
        int dataPosition = -1;
        long startTime = SystemClock.elapsedRealtime();
        int viewType = getItemViewType(listPosition);
        // Only TYPE_POST rows are counted. For example, with one header row, list row 3 counts
        // rows 1 to 3 and gives data index 2. The scan is linear in the row number, and its
        // duration is logged on each call.
        if (viewType == TYPE_POST) {
            for (int i = 0; i <= listPosition; i++) {
                int viewType2 = getItemViewType(i);
                if (viewType2 == TYPE_POST) {
                    dataPosition += 1;
                }
            }
            long post = SystemClock.elapsedRealtime();
            sLogger.d("getPost cost time: " + (post - startTime) + " ms");
        }
        return dataPosition;
    }

    /**
     * The listener is told before and after the full refresh, so it can save and restore state
     * around it.
     */
    public void notifyDataSetChangedWithCallback() {
        if (mOnClickBaseCommunityAdapterItemListener != null) {
            ((IOnClickBasePostsAdapterItemListener) mOnClickBaseCommunityAdapterItemListener).onBeforeDataSetChanged();
        }
        notifyDataSetChanged();
        if (mOnClickBaseCommunityAdapterItemListener != null) {
            ((IOnClickBasePostsAdapterItemListener) mOnClickBaseCommunityAdapterItemListener).onAfterDataSetChanged();
        }
    }

    public void addItems(List datas, int cursor) {
        ((BasePostsData) mData).addAll(datas, cursor);
        notifyDataSetChangedWithCallback();
    }

    public void addItems(List datas, String id) {
        ((BasePostsData) mData).addAll(datas, id);
        notifyDataSetChangedWithCallback();
    }

    public void addItems(List datas, long currentFeedTime) {
        ((BasePostsData) mData).addAll(datas, currentFeedTime);
        notifyDataSetChangedWithCallback();
    }

    public void addItems(BasePostsData postsData) {
        // Replaces the whole data object instead of merging the new items into it.
        this.mData = postsData;
        notifyDataSetChangedWithCallback();
    }

    public BasePostsData getPostsData() {
        return (BasePostsData) mData;
    }

    public void clearItems() {
        ((BasePostsData) mData).clear();
    }

    public int getCurrentPage() {
        return ((BasePostsData) mData).getCurrentPage();
    }

    public void setCurrentPage(int currentPage) {
        ((BasePostsData) mData).setCurrentPage(currentPage);
    }

    public String getCurrentId() {
        return ((BasePostsData) mData).getCurrentId();
    }

    public void setCurrentId(String currentId) {
        ((BasePostsData) mData).setCurrentId(currentId);
    }

    public long getCurrentFeedTime() {
        return ((BasePostsData) mData).getCurrentFeedTime();
    }

    public void setCurrentFeedTime(long currentFeedTime) {
        ((BasePostsData) mData).setCurrentFeedTime(currentFeedTime);
    }


    public List<String> getPreLoadUrls(int firstCompletelyVisibleItemPosition, int visibleItemCount) {
        List<String> strings = new ArrayList<>();
        // Starting at j = 1 skips the first fully visible row. For example, first = 4 and count =
        // 3 collect the covers of rows 5 and 6, and rows without a post are skipped.
        for (int j = 1; j < visibleItemCount; j++) {
            Post post = getPost(firstCompletelyVisibleItemPosition + j);
            if (post != null) {
                strings.add(post.getCover());
            }
        }
        return strings;
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        int screenHeight = SystemUtils.getScreenSize()[1];
        int statusBarHeight = SystemUtils.getStatusBarHeight();
        int headerBarHeight = SystemUtils.getHeaderBarHeight();
        // The empty view fills the screen below the status bar and header bar.
        return screenHeight - statusBarHeight - headerBarHeight;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostBeanEvent(AirCommunityPostBeanEvent event) {
        if (mGetPostEventIdList.contains(event.getEventId())) {
            // Integer.valueOf makes remove drop the id by value and not by index. Each id is
            // handled once, because it is removed when its reply arrives.
            mGetPostEventIdList.remove(Integer.valueOf(event.getEventId()));

            if (event.getErrorCode() == 0) {
                // Every cached post with the fetched id gets the new like, comment, visibility and
                // user fields. Each match triggers a PAYLOAD_DATA refresh over every row.
                for (int i = ((BasePostsData) mData).size() - 1; i >= 0; i--) {
                    Post post = getPostFromData(((BasePostsData) mData).getData(i));
                    Post newPost = event.getPostBean().getPost();
                    if (post != null && post.getId().equals(event.getPostBean().getPost().getId())) {
                        post.setLiking(newPost.isLiking());
                        post.setLikeCount(newPost.getLikeCount());
                        post.setCommentCount(newPost.getCommentCount());
                        post.setComments(newPost.getComments());
                        post.setPublic(newPost.isPublic());
                        post.setUser(newPost.getUser());

                        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_DATA);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostUpdateEvent(AirCommunityPostUpdateEvent event) {
        if (event.getErrorCode() == 0) {
            for (int i = ((BasePostsData) mData).size() - 1; i >= 0; i--) {
                Post post = getPostFromData(((BasePostsData) mData).getData(i));
                // A successful edit triggers a re-fetch of the post under a new tracked event id.
                // The reply is applied by onAirCommunityPostBeanEvent.
                if (post != null && post.getId().equals(event.getPostId())) {
                    // 视为更新成功，发起请求更新修改后的成功
                    int eventId = AirApplication.getInstance().getEventId();
                    mGetPostEventIdList.add(eventId);
                    AirCommunityController.getInstance().getPost(eventId, post.getId(), true, false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostDeleteEvent(AirCommunityPostDeleteEvent event) {
        if (event.getErrorCode() == 0) {
            // The post id may list several ids separated by commas. Iterating from the end keeps
            // the remaining indices valid while items are removed.
            String[] split = event.getPostId().split(",");

            for (int i = ((BasePostsData) mData).size() - 1; i >= 0; i--) {
                Post post = getPostFromData(((BasePostsData) mData).getData(i));
                if (post != null) {
                    for (String id : split) {
                        if (post.getId().equals(id)) {
                            ((BasePostsData) mData).remove(i);
                            break;
                        }
                    }
                }
            }
            // The refresh runs after any successful delete event, even if no post matched.
            notifyDataSetChangedWithCallback();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getErrorCode() == 0) {
            for (int i = ((BasePostsData) mData).size() - 1; i >= 0; i--) {
                Post post = getPostFromData(((BasePostsData) mData).getData(i));
                // Posts whose author matches the updated user id are re-fetched one by one, so
                // their user data is refreshed through the same tracked-reply path.
                if (post != null && post.getUser() != null && post.getUser().getUserId() == event.getUserId()) {
                    int eventId = AirApplication.getInstance().getEventId();
                    mGetPostEventIdList.add(eventId);
                    AirCommunityController.getInstance().getPost(eventId, post.getId(), true, false);
                }
            }
        }
    }

    public void setOnClickBasePostsAdapterItemListener(IOnClickBasePostsAdapterItemListener onClickBaseCommunityActivityAdapterListener) {
        this.mOnClickBaseCommunityAdapterItemListener = onClickBaseCommunityActivityAdapterListener;
    }

    public interface IOnClickBasePostsAdapterItemListener extends IOnClickBaseCommunityAdapterItemListener {

        void onPostMediaClick(com.melsatra.insta360one.ui.community.view.PostView postView);

        void onBeforeDataSetChanged();

        void onAfterDataSetChanged();
    }

}
