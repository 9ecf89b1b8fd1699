/*
 * Shows the posts for one tag, either popular or recent, starting from posts cached under a list
 * id and writing each loaded page back to that cache. The delegate handles pull-to-refresh and
 * load-more and calls back onRefreshData or onLoadMoreData. Each callback asks the community
 * controller for a page under a new event id. The main-thread event handlers accept only replies
 * whose id matches the latest request. They replace or append the adapter's posts, save them to
 * the cache and tell the delegate how many posts arrived so it can update the footer.
 */
package com.melsatra.insta360one.ui.community;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360one.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.adapter.post.TagPostListAdapter;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_post_list)
public class TagPostListActivity extends BaseActivity implements BaseCommunityDelegate.IOnNeedDataListener {

    @Bind(R.id.community_post_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.community_post_list_refresh_layout)
    BGARefreshLayout mRefreshLayout;
    @Bind(R.id.community_post_list_headerBar)
    HeaderBar mHeaderBar;

    private int mListId;
    private String mTag;
    private TagPostListAdapter mAdapter;
    private PostCommunityDelegate mDelegate;

    /**
     * These hold the ids of the latest refresh and load-more requests. A reply carrying any other
     * id is ignored, so a late reply to an older request cannot change the list.
     */
    private int mGetNewTagPostsBeanEventId;
    private int mGetMoreTagPostsBeanEventId;
    /**
     * True selects popular posts and false selects recent ones; it is true when the intent lacks
     * the extra.
     */
    private boolean isPopularOrRecent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTag = getIntent().getStringExtra("community_tag");
        mListId = getIntent().getIntExtra("community_post_list_id", 0);
        isPopularOrRecent = getIntent().getBooleanExtra("community_tag_popular_or_recent_flag", true);

        mHeaderBar.setSubTitle(isPopularOrRecent ?
                AirApplication.getInstance().getString(R.string.hot_topic) :
                AirApplication.getInstance().getString(R.string.most_recent));
        mHeaderBar.setTitle("#" + mTag);

        mAdapter = new TagPostListAdapter(this);
        // The cached posts fill the list before any request is made, so it shows content at once.
        mAdapter.addItems(CommunityUtils.getPostsData(mListId));
        // The delegate is built after the adapter is filled, because it takes the adapter together
        // with the bound views and this activity as its data listener.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, this);

        // Scrolls to the position the caller passed in, or to the top when none was given.
        mDelegate.scrollTo(getIntent().getIntExtra("community_post_list_position", 0));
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
        // The delegate is destroyed before super.onDestroy and then dropped, so this activity
        // holds no reference to it.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    @OnClick({R.id.community_post_list_headerBar})
    public void onClickHeaderBar() {
        // Tapping the header bar scrolls the list back to the top.
        mDelegate.scrollTo(0);
    }

    @Override
    public void onRefreshData() {
        mGetNewTagPostsBeanEventId = AirApplication.getInstance().getEventId();
        if (isPopularOrRecent) {
            // A null cursor asks for the newest page. Popular refresh asks for 6 posts and popular
            // load-more for 20, while recent uses 24 for both.
            AirCommunityController.getInstance().getTagPopularPosts(mGetNewTagPostsBeanEventId, mTag, 6, null);
        } else {
            AirCommunityController.getInstance().getTagRecentPosts(mGetNewTagPostsBeanEventId, mTag, 24, null);
        }
    }

    @Override
    public void onLoadMoreData() {
        mGetMoreTagPostsBeanEventId = AirApplication.getInstance().getEventId();
        if (isPopularOrRecent) {
            // The adapter's current id is passed as the cursor, so the next page follows the posts
            // already shown.
            AirCommunityController.getInstance().getTagPopularPosts(mGetMoreTagPostsBeanEventId, mTag, 20, mAdapter.getCurrentId());
        } else {
            AirCommunityController.getInstance().getTagRecentPosts(mGetMoreTagPostsBeanEventId, mTag, 24, mAdapter.getCurrentId());
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagPopularPostsEvent(AirCommunityGetTagPopularPostsEvent event) {
        // Example: after a refresh sent id 7 and a load-more sent id 8, a reply with id 7 replaces
        // the list, id 8 appends to it, and any other id is dropped.
        if (event.getEventId() == mGetNewTagPostsBeanEventId || event.getEventId() == mGetMoreTagPostsBeanEventId) {
            if (0 == event.getErrorCode()) {
                if (event.getEventId() == mGetNewTagPostsBeanEventId) {
                    mAdapter.refresh(event.getTagPopularPostsBean().getPosts());
                } else {
                    mAdapter.addPosts(event.getTagPopularPostsBean().getPosts());
                }
                // The cache is written only on success, so a failed request leaves the cached
                // posts as they were.
                CommunityUtils.setPostsData(mListId, mAdapter.getPostsData());
            }
            // The footer is updated on error too. The count is 0 when the bean is null, and the
            // last argument tells the delegate whether the reply answered a refresh.
            mDelegate.updateFooter(event.getTagPopularPostsBean() != null
                            ? event.getTagPopularPostsBean().getPosts().size() : 0,
                    event, event.getEventId() == mGetNewTagPostsBeanEventId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagRecentPostsEvent(AirCommunityGetTagRecentPostsEvent event) {
        if (event.getEventId() == mGetNewTagPostsBeanEventId || event.getEventId() == mGetMoreTagPostsBeanEventId) {
            if (0 == event.getErrorCode()) {
                if (event.getEventId() == mGetNewTagPostsBeanEventId) {
                    mAdapter.refresh(event.getTagRecentPostsBean().getPosts());
                } else {
                    mAdapter.addPosts(event.getTagRecentPostsBean().getPosts());
                }
                // The recent-posts handler follows the same rules as the popular one, using the
                // recent bean.
                CommunityUtils.setPostsData(mListId, mAdapter.getPostsData());
            }
            mDelegate.updateFooter(event.getTagRecentPostsBean() != null
                            ? event.getTagRecentPostsBean().getPosts().size() : 0,
                    event, event.getEventId() == mGetNewTagPostsBeanEventId);
        }
    }
}
