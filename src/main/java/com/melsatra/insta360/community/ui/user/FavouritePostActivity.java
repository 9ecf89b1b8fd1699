/*
 * Shows a paged, pull-to-refresh list of the posts that one user has liked. The list is built from
 * keyed adapter sections: an optional "tip", an "empty" placeholder, "post" and "footer". The
 * delegate's refresh and load-more callbacks route to refreshData and loadMoreData. These ask
 * AirCommunityController for a page, tagged with a fresh event id. Results come back later as
 * EventBus events on the main thread and are applied only when their id matches the stored one. A
 * successful result replaces or appends posts, updates the footer and the current page, and then
 * onDataChanged switches between the footer and the empty placeholder.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserLikePostsBeanEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.PostCommunityDelegate;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.TipData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavouritePostActivity extends FrameworksActivity {

    BGARefreshLayout mRefreshLayout;
    RecyclerView mRCFavouritePost;

    private AdapterData mAdapterData;
    private BaseCommunityAdapter mAdapter;
    private PostCommunityDelegate mDelegate;
    /**
     * Id of the user whose liked posts are fetched; every request passes it unchanged.
     */
    private int mUserId;
    /**
     * Ids of the newest refresh and load-more requests; a response is applied only if its event id
     * equals one of them, so an older request of the same kind that answers late is dropped.
     */
    private int mGetNewFavouritePostsBeanEventId;
    private int mGetMoreFavouritePostsBeanEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_favourite_post);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_favourite_post_refresh_layout);
        mRCFavouritePost = (RecyclerView) findViewById(R.id.user_favourite_post_list);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.favourite_posts));

        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing "user_id" gives 0.
        mUserId = getIntent().getExtras().getInt("user_id");

        // Sections are appended in display order: tip (only while its preference is still true,
        // default true), the empty placeholder (default empty height minus 56 dp converted to
        // pixels), the posts, and a footer created with false.
        AdapterData data = new AdapterData();
        if (SharedPreferenceUtils.getBoolean("favourite_post_list_header_tip_is_show", true)) {
            data.addAtLast("tip", new TipData(true, FrameworksStringUtils.getInstance().getString(R.string.favourite_post_public_tips)));
        }
        data.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56.0F)));
        data.addAtLast("post", new PostData(true, PostView.Mode.USER_CUSTOM));
        data.addAtLast("footer", new FooterData(false));

        mAdapterData = data;
        mAdapter = new BaseCommunityAdapter(this, "FavouritePostList");
        mAdapter.setData(data);
        // Tapping the tip saves false to the preference, so the tip is not added on later visits.
        // It also removes the "tip" section and redraws the whole list, because every later
        // section shifts up by one position.
        mAdapter.setOnClickTipViewListener(() -> {
            SharedPreferenceUtils.setBoolean("favourite_post_list_header_tip_is_show", false);
            mAdapterData.remove("tip");
            mAdapter.notifyDataSetChanged();
        });

        // onItemDeleted re-runs onDataChanged with error code 0, so deleting the last post
        // switches the list to its empty placeholder.
        mDelegate = new PostCommunityDelegate(this, mRCFavouritePost, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                refreshData();
            }

            @Override
            public void onLoadMoreData() {
                loadMoreData();
            }

            @Override
            public void onItemDeleted() {
                onDataChanged(0);
            }
        });
        // Called after mDelegate exists, because the delegate's callbacks are the only route from
        // a refresh to refreshData.
        mRefreshLayout.beginRefreshing();
        findViewById(R.id.headerBar).setOnClickListener(new View.OnClickListener() {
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
        // The delegate is destroyed and released before the base class tears the activity down.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    /**
     * A refresh always restarts at page 1. For example, after pages 1 to 3 have been loaded, a
     * pull asks for page 1 again, and its result replaces the whole post section. The id is stored
     * before the call so the response can be matched.
     */
    private void refreshData() {
        mAdapterData.setCurrentPage(1);
        mGetNewFavouritePostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUserLikePostsBean(mGetNewFavouritePostsBeanEventId, mUserId, mAdapterData.getCurrentPage());
    }

    /**
     * Asks for the page after the current one but does not advance the counter. The counter moves
     * only when a successful response reports its page. So if page 2 is current and the request
     * for 3 fails, the next attempt asks for 3 again.
     */
    private void loadMoreData() {
        mGetMoreFavouritePostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUserLikePostsBean(mGetMoreFavouritePostsBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1);
    }

    /**
     * Any login status change closes this screen, whatever the new status is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserLikePostsBeanEvent(AirCommunityGetUserLikePostsBeanEvent event) {
        // Handles the refresh response. On success the "post" section is replaced and the current
        // page is set from the server's reply. On failure an error toast is shown and the posts
        // already shown are kept. The footer is updated with the refresh flag true in both cases.
        if (event.getEventId() == mGetNewFavouritePostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setPostData(mAdapter, "post", event.getUserLikePostsBean().getPosts());
                // Counts the posts received, or uses 0 when the result holds no bean.
                AdapterUtils.setFooterStatus(mAdapter, event.getUserLikePostsBean() != null ? event.getUserLikePostsBean().getPosts().size() : 0, event, true);
                mAdapterData.setCurrentPage(event.getUserLikePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserLikePostsBean() != null ? event.getUserLikePostsBean().getPosts().size() : 0, event, true);

            }
            // The refresh indicator is stopped only for NETWORK results. Other result types leave
            // the refreshing state as it is.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs after success and failure alike, so a failed first load can still show the
            // empty placeholder with its error code.
            onDataChanged(event.getErrorCode());
        }

        // This is a separate if, not an else-if, because it compares against the load-more id. The
        // same flow as a refresh is used, but posts are appended and the footer and stop calls
        // pass false.
        if (event.getEventId() == mGetMoreFavouritePostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addPostData(mAdapter, "post", event.getUserLikePostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getUserLikePostsBean() != null ? event.getUserLikePostsBean().getPosts().size() : 0, event, false);
                mAdapterData.setCurrentPage(event.getUserLikePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserLikePostsBean() != null ? event.getUserLikePostsBean().getPosts().size() : 0, event, false);
            }

            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }


            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * data 发生变化时候，设置一些 view 的状态
     *
     * @param errorCode error code
     */
    private void onDataChanged(int errorCode) {
        // An empty post section hides the footer and shows the placeholder. The errorCode is
        // passed on with the emptiness flag, and it is 0 when the call comes from an item
        // deletion.
        boolean isAlbumEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", !isAlbumEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isAlbumEmpty, mAdapter, errorCode);
    }
}
