/*
 * Builds an adapter with a post section and a footer and seeds it from the cache entry named by
 * the intent. Scrolling, pull-to-refresh and load-more are left to a PostCommunityDelegate. Its
 * callbacks request pages of the user's own posts, each under a fresh event id. The bus handler
 * matches replies to those ids, then replaces or appends the posts, records the page and updates
 * the post count in the title. The delegate must be told of resume, pause and destroy, and the
 * cache entry is written back in finish.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.PostCommunityDelegate;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The signed-in user's own posts as a full list, opened from a post of the user home's grid: it
 * starts from the grid's posts and page, which UserHomeActivity leaves in the post cache under
 * "community_post_list_id", shows the tapped post first and pages on from there. The list and
 * page go back into the same cache entry when the screen closes, so the grid picks up what was
 * loaded or deleted here.
 */
public class UserPostListActivity extends FrameworksActivity {

    /**
     * Posts per page. Refresh asks for page 1, and load-more asks for the page after the stored
     * one. For example, a stored page 2 requests page 3.
     */
    private static final int PAGE_SIZE = 21;

    private PostCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;
    private HeaderBar mHeaderBar;
    /**
     * Key of the post cache entry shared with the screen that opened this one. It is 0 when the
     * extra is missing.
     */
    private int mListId;
    /**
     * Total shown in the title. It starts from the opener's count, drops by one per delete, and is
     * replaced by the server's total on each successful page.
     */
    private int mPostCount;
    /**
     * Ids of the latest refresh and load-more requests. A reply matching neither is dropped, so a
     * newer request makes replies to older ones stale.
     */
    private int mGetNewPostsEventId;
    private int mGetMorePostsEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post_list);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_post_list_headerBar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_post_list_list);
        BGARefreshLayout refreshLayout = (BGARefreshLayout) findViewById(R.id.user_post_list_refresh);

        mListId = getIntent().getIntExtra("community_post_list_id", 0);
        mPostCount = getIntent().getIntExtra("community_post_list_count", 0);
        // The entry is read only here. Later changes live in the adapter until finish writes them
        // back.
        CommunityUtils.PostCache postCache = CommunityUtils.getPostCache(mListId);

        mAdapterData = new AdapterData();
        mAdapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_MINE));
        mAdapterData.addAtLast("footer", new FooterData(true));
        mAdapter = new BaseCommunityAdapter(this, "UserPostList");
        mAdapter.setData(mAdapterData);
        AdapterUtils.setPostData(mAdapter, "post", postCache.mPostList);
        // Keeps the cached page, so the first load-more continues after what the grid already
        // loaded.
        mAdapterData.setCurrentPage(postCache.mPage);
        updateTitle();

        mDelegate = new PostCommunityDelegate(this, recyclerView, refreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                mGetNewPostsEventId = FrameworksApplication.getInstance().getEventId();
                // Refresh always restarts at page 1, and its reply replaces the whole list.
                AirCommunityController.getInstance().getSelfHomePostsBean(mGetNewPostsEventId, false, 1, PAGE_SIZE);
            }

            @Override
            public void onLoadMoreData() {
                mGetMorePostsEventId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSelfHomePostsBean(mGetMorePostsEventId, false, mAdapterData.getCurrentPage() + 1, PAGE_SIZE);
            }

            @Override
            public void onItemDeleted() {
                // Only the title count is adjusted here. For example, 15 becomes 14 after one
                // delete, until the next page reply resets it to the server's total.
                mPostCount -= 1;
                updateTitle();
            }
        });
        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header bar jumps back to the first post.
                mDelegate.scrollTo(0);
            }
        });
        // Opens at the position the opener passed (0 if absent), used as an index into the cached
        // posts.
        mDelegate.scrollTo(getIntent().getIntExtra("community_post_list_position", 0));
    }

    private void updateTitle() {
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(mPostCount)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // The delegate's lifecycle calls mirror the activity's: pause goes before super, resume
        // after.
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    public void finish() {
        // Written in finish rather than onDestroy, so the cache already holds the new list and
        // page when the opener receives RESULT_OK. Back presses reach this too, since they finish
        // the activity.
        CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(
                ((PostData) mAdapterData.get("post")).getPostList(), mAdapterData.getCurrentPage()));
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        mDelegate.destroy();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomePostsBeanEvent(AirCommunityGetUserHomePostsBeanEvent event) {
        // A reply is a refresh only when it carries the refresh id. Otherwise it must carry the
        // load-more id, or it is dropped.
        boolean isRefresh = event.getEventId() == mGetNewPostsEventId;
        if (!isRefresh && event.getEventId() != mGetMorePostsEventId) {
            return;
        }
        // Read before the error check because the footer needs a count even on failure. A missing
        // bean counts as 0.
        int size = event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0;
        if (event.getErrorCode() == 0) {
            // The server's total replaces the local count, undoing any drift from deletes counted
            // here.
            mPostCount = (int) event.getUserHomePostsBean().getTotalCount();
            if (isRefresh) {
                AdapterUtils.setPostData(mAdapter, "post", event.getUserHomePostsBean().getPosts());
            } else {
                AdapterUtils.addPostData(mAdapter, "post", event.getUserHomePostsBean().getPosts());
            }
            // The page the server reports, not the one requested, becomes the base for the next
            // load-more.
            mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
            updateTitle();
        } else {
            CommunityUtils.showErrorToast(this, event);
        }
        // Runs on success and failure alike, so the footer always reflects the last matched reply.
        AdapterUtils.setFooterStatus(mAdapter, size, event, isRefresh);
        // Only replies of the network result type stop the refresh or load-more indicator.
        if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
            mDelegate.stopRefreshingOrLoading(isRefresh);
        }
    }
}
