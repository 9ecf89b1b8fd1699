/*
 * Shows a tag's posts, either popular or most recent, in a refreshable list, first filled from a
 * post cache for the list id in the launch intent. PostCommunityDelegate drives the refresh and
 * load-more gestures and calls back onRefreshData or onLoadMoreData, which request pages from
 * AirCommunityController under fresh event ids. Replies come back as EventBus events on the main
 * thread. Only replies whose id matches the latest refresh or load-more request are used. Success
 * either replaces or extends the "post" section, moves the paging cursor and updates the footer
 * and empty views.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360.community.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagPostListActivity extends FrameworksActivity implements BaseCommunityDelegate.IOnDataChangeListener {
    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private String mTag;
    /**
     * True shows popular posts, false shows recent ones. It defaults to true when the intent lacks
     * the extra.
     */
    private boolean isPopularOrRecent;
    private int mListId;
    /**
     * Ids of the latest refresh and load-more requests. Each request overwrites its id, so replies
     * to older requests fail the check in the event handlers.
     */
    private int mGetNewTagPostsBeanEventId;
    private int mGetMoreTagPostsBeanEventId;

    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;
    private PostCommunityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        initView();

        mTag = getIntent().getStringExtra("community_tag");
        mListId = getIntent().getIntExtra("community_post_list_id", 0);
        // The list id defaults to 0 and selects which CommunityUtils post cache is read at start
        // and, for recent posts, written after each reply.
        isPopularOrRecent = getIntent().getBooleanExtra("community_tag_popular_or_recent_flag", true);

        mHeaderBar.setSubTitle(isPopularOrRecent ?
                FrameworksStringUtils.getInstance().getString(R.string.hot_topic) :  FrameworksStringUtils.getInstance().getString(R.string.most_recent));
        mHeaderBar.setTitle("#" + mTag);

        mAdapter = new BaseCommunityAdapter(this, "TagPostDetailsList");

        mAdapterData = new AdapterData();
        // Section order is empty view, posts, footer. The footer starts hidden until onDataChanged
        // finds posts.
        mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56.0F)));
        mAdapterData.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        mAdapterData.addAtLast("footer", new FooterData(false));
        mAdapter.setData(mAdapterData);

        // Cached posts are shown at once. onDataChanged(0) then picks the empty or footer view
        // with no error. The cursor is set to the cache's last id, so the first load-more
        // continues after the cached posts.
        AdapterUtils.addPostData(mAdapter, "post", CommunityUtils.getPostCache(mListId).mPostList);
        onDataChanged(0);
        mAdapterData.setCurrentId(CommunityUtils.getPostCache(mListId).getLastId());

        // The delegate is built only after the adapter holds data. It then scrolls to the position
        // passed in the intent, or the top by default.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, this);
        mDelegate.scrollTo(getIntent().getIntExtra("community_post_list_position", 0));
    }

    private void initView() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_post_list_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_post_list_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_post_list);
        // mDelegate is read when the button is clicked, not when the listener is set. So it works
        // even though the delegate is created later in onCreate.
        mHeaderBar.setOnClickBtnExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        // The delegate is torn down before the activity's own teardown, and the reference is
        // dropped.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    @Override
    public void onRefreshData() {
        // 获取新数据
        mGetNewTagPostsBeanEventId = FrameworksApplication.getInstance().getEventId();

        if (isPopularOrRecent) {
            // A null cursor asks for the first page. Refresh asks for 6 popular or 24 recent
            // posts.
            AirCommunityController.getInstance().getTagPopularPosts(mGetNewTagPostsBeanEventId, mTag, 6, null);
        } else {
            AirCommunityController.getInstance().getTagRecentPosts(mGetNewTagPostsBeanEventId, mTag, 24, null);
        }
    }

    @Override
    public void onLoadMoreData() {
        // 下一页的数据
        mGetMoreTagPostsBeanEventId = FrameworksApplication.getInstance().getEventId();

        if (isPopularOrRecent) {
            // The cursor from the last successful reply (or the cache) continues the list. Popular
            // pages here ask for 20 posts and recent ones for 24.
            AirCommunityController.getInstance().getTagPopularPosts(mGetMoreTagPostsBeanEventId, mTag, 20, mAdapterData.getCurrentId());
        } else {
            AirCommunityController.getInstance().getTagRecentPosts(mGetMoreTagPostsBeanEventId, mTag, 24, mAdapterData.getCurrentId());
        }
    }

    @Override
    public void onItemDeleted() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagPopularPostsEvent(AirCommunityGetTagPopularPostsEvent event) {
        // A reply is stale if it matches neither id, for example a refresh reply that arrives
        // after a newer refresh was requested.
        if (event.getEventId() != mGetNewTagPostsBeanEventId && event.getEventId() != mGetMoreTagPostsBeanEventId) {
            // 过时事件
            return;
        }

        if (event.getErrorCode() == 0) { // 成功
            if (event.getEventId() == mGetNewTagPostsBeanEventId) {
                AdapterUtils.setPostData(mAdapter, "post", event.getTagPopularPostsBean().getPosts());
            } else {
                AdapterUtils.addPostData(mAdapter, "post", event.getTagPopularPostsBean().getPosts());
            }
            mAdapterData.setCurrentId(event.getTagPopularPostsBean().getCurrentId());
        } else {
            CommunityUtils.showErrorToast(this, event);
        }

        // A null bean counts as zero posts. The last argument tells setFooterStatus whether this
        // reply was a refresh.
        AdapterUtils.setFooterStatus(mAdapter, event.getTagPopularPostsBean() != null ? event
                .getTagPopularPostsBean().getPosts().size() : 0, event, event.getEventId() == mGetNewTagPostsBeanEventId);

        if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
            // Like the recent handler, this passes true only when the reply was for a refresh.
            mDelegate.stopRefreshingOrLoading(event.getEventId() == mGetNewTagPostsBeanEventId);
        }
        // Runs after either success or error, so the empty view can reflect the error code when no
        // posts are left.
        onDataChanged(event.getErrorCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagRecentPostsEvent(AirCommunityGetTagRecentPostsEvent event) {
        if (event.getEventId() != mGetNewTagPostsBeanEventId && event.getEventId() != mGetMoreTagPostsBeanEventId) {
            // 过时事件
            return;
        }

        if (event.getErrorCode() == 0) { // 成功
            if (event.getEventId() == mGetNewTagPostsBeanEventId) {
                AdapterUtils.setPostData(mAdapter, "post", event.getTagRecentPostsBean().getPosts());
            } else {
                AdapterUtils.addPostData(mAdapter, "post", event.getTagRecentPostsBean().getPosts());
            }

            // On success, the whole shown list is saved to the cache for mListId with the
            // adapter's current page. onCreate seeds from this cache on the next launch with the
            // same id. The cache is written before this reply's cursor is set.
            final List<Post> list = ((PostData) mAdapterData.get("post")).getPostList();
            CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(list, mAdapterData.getCurrentPage()));

            mAdapterData.setCurrentId(event.getTagRecentPostsBean().getCurrentId());
        } else {
            CommunityUtils.showErrorToast(this, event);
        }

        AdapterUtils.setFooterStatus(mAdapter, event.getTagRecentPostsBean() != null ? event
                .getTagRecentPostsBean().getPosts().size() : 0, event, event.getEventId() == mGetNewTagPostsBeanEventId);

        // Only network results stop the refresh or load indicator. Other result types leave it
        // running.
        if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
            mDelegate.stopRefreshingOrLoading(event.getEventId() == mGetNewTagPostsBeanEventId);
        }

        onDataChanged(event.getErrorCode());
    }

    /**
     * With no posts, the footer is hidden and the empty view is shown with the given error code.
     * With posts, the footer shows and the empty view is cleared.
     */
    private void onDataChanged(int errorCode) {
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        // 无数据时隐藏更多
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");

        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }
}
