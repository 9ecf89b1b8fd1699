/*
 * Shows a hashtag page as one keyed list: tag info, an empty row, a popular grid, a fade line, a
 * recent grid and a footer. A refresh first fetches the tag info. On success it clears both grids
 * and requests the popular (6) and recent (24) first pages together. Each reply handler checks its
 * own event id, and the value -2 marks a first-page request as finished; whichever of the two
 * replies arrives last sets the footer. Load-more pages through recent posts using the cursor kept
 * in AdapterData. Tapping a grid image stores that grid in a shared cache under mListId and opens
 * TagPostListActivity; on return the cache is read back into the grid and then removed.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityGetSearchTagInfoEvent;
import com.melsatra.insta360.community.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360.community.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FadeLineData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.data.TagData;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagActivity extends FrameworksActivity implements BaseCommunityAdapter.IOnClickPostImageViewListener {

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    /**
     * Page sizes for the recent and popular requests; the popular size also caps the list restored
     * in onActivityResult.
     */
    private static final int DEFAULT_RECENT_PAGE_SIZE = 24;
    private static final int DEFAULT_POPULAR_PAGE_SIZE = 6;
    private static final int REQUEST_TAG_POST_LIST_ACTIVITY = 101;

    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;

    private PostCommunityDelegate mDelegate;

    private int mGetTagInfoEventId;
    /**
     * -2 means no first-page request of that kind is pending; the reply handlers read this to
     * decide which reply finished last.
     */
    private int mGetTagPopularEventId = -2;
    private int mGetTagRecentEventId = -2;
    /**
     * Id of the latest load-more request; the recent handler tells later pages from the first page
     * by comparing against mGetTagRecentEventId.
     */
    private int mGetMoreTagRecentEventId;
    /**
     * Saved first recent page, so that the popular handler can set the footer from it when recent
     * finished first.
     */
    private AirCommunityGetTagRecentPostsEvent mTagRecentFirstPageEvent;
    /**
     * Fixed for the activity's lifetime; used as the key of the post cache shared with
     * TagPostListActivity.
     */
    private int mListId;
    /**
     * True when the popular grid was the one last opened; onActivityResult uses it to choose which
     * grid to restore.
     */
    private boolean mIsPopularOrRecent;
    private String mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        mRefreshLayout = findViewById(R.id.tag_refresh_layout);
        mHeaderBar = findViewById(R.id.tag_header_bar);
        mRecyclerView = findViewById(R.id.tag_post_list);
        findViewById(R.id.floating_post).setOnClickListener(v->onClickPost());

        mListId = FrameworksApplication.getInstance().getEventId();
        mTag = getIntent().getStringExtra("community_tag");
        if (mTag != null) {
            // All '#' characters are stripped from the tag. The title falls back to the tag, is
            // stripped too, and then gets a single '#' prefix; for example, tag "#vr" with no
            // title gives the header "#vr".
            mTag = mTag.replace("#", "");
        }
        String title = getIntent().getStringExtra("community_tag_title");
        if (TextUtils.isEmpty(title)) {
            title = mTag;
        }
        if (title != null) {
            title = title.replace("#", "");
        }
        mHeaderBar.setTitle("#" + title);

        mAdapter = new BaseCommunityAdapter(this, "TagInfoList");
        mAdapter.setOnClickPostImageViewListener(this);
        mAdapterData = new AdapterData();
        mAdapterData.addAtLast("tag_info", new TagData());
        // The empty row's height is the default empty height minus 56dp.
        mAdapterData.addAtLast("empty", new EmptyData(true,
                AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56.0F)));
        mAdapterData.addAtLast("popular", new PostImageData(true, PostImageView.SelectMode.NORMAL,
                PostImageView.Mode.Other, 1));
        mAdapterData.addAtLast("fade_line", new FadeLineData());
        mAdapterData.addAtLast("recent", new PostImageData(true, PostImageView.SelectMode.NORMAL,
                PostImageView.Mode.Other, 2));
        mAdapterData.addAtLast("footer", new FooterData(false));
        mAdapter.setData(mAdapterData);

        // The sticky headers cache their views, so they are invalidated whenever the adapter
        // reports a full data change.
        StickyRecyclerHeadersDecoration stickyRecyclerHeadersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyRecyclerHeadersDecoration);
        mAdapter .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyRecyclerHeadersDecoration.invalidateHeaders();
            }
        });

        // The delegate's refresh goes to refreshData and its load-more goes to loadMoreData;
        // deletions are ignored here.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter,
                new BaseCommunityDelegate.IOnDataChangeListener() {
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

            }
        });

        // onCreate sends no request itself; this puts the layout into its refreshing state.
        mRefreshLayout.beginRefreshing();

        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header bar scrolls the list back to the top.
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
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    public void onClickPost() {
        PostShareActivity.launch(this, mTag);
    }

    public static void launch(Context context, String tag, String title) {

        Intent intent = new Intent(context, TagActivity.class);
        intent.putExtra("community_tag", tag);
        // The title extra is added only when it is non-empty; onCreate falls back to the tag
        // otherwise.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("community_tag_title", title);
        }
        context.startActivity(intent);

    }

    private void refreshData() {
        // A new id is taken on each refresh, so a tag info reply from an earlier refresh no longer
        // matches.
        mGetTagInfoEventId = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getSearchTagInfo(mGetTagInfoEventId, mTag);
    }

    private void loadMoreData()
    {
        mGetMoreTagRecentEventId = FrameworksApplication.getInstance().getEventId();
        // Continues from the cursor saved by the last successful recent reply.
        AirCommunityController.getInstance().getTagRecentPosts(mGetMoreTagRecentEventId, mTag, DEFAULT_RECENT_PAGE_SIZE, mAdapterData.getCurrentId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Any login status change closes the page.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetSearchTagInfoEvent(AirCommunityGetSearchTagInfoEvent event) {
        if (event.getEventId() == mGetTagInfoEventId) {
            // Success needs both a zero error code and a non-null bean; otherwise the spinner is
            // stopped and the grids keep their current posts.
            if (event.getErrorCode() == 0 && event.getTagInfoBean() != null) {
                AdapterUtils.setTagInfoData(mAdapter, "tag_info", event.getTagInfoBean());
                // Both grids are emptied before new requests so that old and new posts do not mix.
                AdapterUtils.setPostImageData(mAdapter, "recent", new ArrayList<>());
                AdapterUtils.setPostImageData(mAdapter, "popular", new ArrayList<>());
                if (event.getTagInfoBean().getCampaignTag() != null) {
                    UmengCommunityAnalytics.Community_SearchPageBanner(event.getTagInfoBean().getCampaignTag().getLink(), event.getTagInfoBean().getCampaignTag().getTagValue());
                }
                // Setting both ids also marks both first-page requests as pending, which is how
                // each handler later learns whether the other has finished.
                mGetTagRecentEventId = FrameworksApplication.getInstance().getEventId();
                mGetTagPopularEventId = FrameworksApplication.getInstance().getEventId();
                // A null cursor asks for the first page.
                AirCommunityController.getInstance().getTagPopularPosts(mGetTagPopularEventId, mTag, DEFAULT_POPULAR_PAGE_SIZE, null);
                AirCommunityController.getInstance().getTagRecentPosts(mGetTagRecentEventId, mTag, DEFAULT_RECENT_PAGE_SIZE, null);
            } else {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs for a matching reply on both success and failure, so the empty row can show the
            // error.
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagPopularPostsEvent(AirCommunityGetTagPopularPostsEvent event) {
        if (event.getEventId() == mGetTagPopularEventId) {

            if (event.getErrorCode() == 0) {
                // On failure the popular grid stays as cleared by the tag info handler.
                AdapterUtils.setPostImageData(mAdapter, "popular", event.getTagPopularPostsBean().getPosts());
            }
            // If recent already finished, the footer comes from its saved first page; a null bean
            // counts as 0 posts.
            if (mGetTagRecentEventId == -2) {
                AdapterUtils.setFooterStatus(mAdapter,
                        mTagRecentFirstPageEvent.getTagRecentPostsBean() != null ? mTagRecentFirstPageEvent.getTagRecentPostsBean().getPosts().size() : 0,
                        mTagRecentFirstPageEvent, true);
            }
            if (event.getEventId() == mGetTagPopularEventId) {
                // Marks popular as finished and stops the spinner.
                mGetTagPopularEventId = -2;
                mDelegate.stopRefreshingOrLoading(true);
            }
        }
        // Runs for every popular event, including ones whose id does not match.
        onDataChanged(event.getErrorCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagRecentPostsEvent(AirCommunityGetTagRecentPostsEvent event) {

        // Accepts either the first recent page or a load-more page.
        if (event.getEventId() == mGetTagRecentEventId || event.getEventId() == mGetMoreTagRecentEventId) {
            if (event.getErrorCode() == 0) {
                if (event.getEventId() == mGetTagRecentEventId) {
                    // The first page replaces the grid, and later pages append to it.
                    AdapterUtils.setPostImageData(mAdapter, "recent", event.getTagRecentPostsBean().getPosts());
                } else {
                    AdapterUtils.addPostImageData(mAdapter, "recent", event.getTagRecentPostsBean().getPosts());
                }
                // The paging cursor advances only on a successful reply.
                mAdapterData.setCurrentId(event.getTagRecentPostsBean().getCurrentId());
            }
            if (event.getErrorCode() != 0) {
                CommunityUtils.showErrorToast(this, event);
            }
            // Footer and spinner are handled only once popular is done; the last argument is true
            // for the first page and false for load-more.
            if (mGetTagPopularEventId == -2) {
                AdapterUtils.setFooterStatus(mAdapter,
                        event.getTagRecentPostsBean() != null ? event.getTagRecentPostsBean().getPosts().size() : 0,
                        event, event.getEventId() == mGetTagRecentEventId);
                mDelegate.stopRefreshingOrLoading(event.getEventId() == mGetTagRecentEventId);
            }
            if (event.getEventId() == mGetTagRecentEventId) {
                // The first page is kept for the popular handler, and recent is marked as
                // finished.
                mTagRecentFirstPageEvent = event;
                mGetTagRecentEventId = -2;
            }
        }
        onDataChanged(event.getErrorCode());
    }

    @Override
    public void onPostImageViewClick(int position, AdapterData.AdapterItem adapterItem) {

        // The "popular" key means the popular grid; any other key is treated as recent.
        mIsPopularOrRecent = Objects.equals(adapterItem.mKey, "popular");

        // The cache holds that grid's posts and the current page under mListId, so
        // TagPostListActivity can read the same list.
        CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData)mAdapterData.get(adapterItem.mKey)).getPostList(), mAdapterData.getCurrentPage()));

        Intent intent = new Intent(this, TagPostListActivity.class);
        intent.putExtra("community_tag", mTag);
        intent.putExtra("community_post_list_id", mListId);
        intent.putExtra("community_tag_popular_or_recent_flag", mIsPopularOrRecent);
        // mSubPosition is the tapped image's index within its grid.
        intent.putExtra("community_post_list_position", adapterItem.mSubPosition);
        startActivityForResult(intent, REQUEST_TAG_POST_LIST_ACTIVITY);

        if (mIsPopularOrRecent) {
            UmengCommunityAnalytics.Community_SearchPageClickHot();
        } else {
            UmengCommunityAnalytics.Community_SearchPageClickRecent();
        }
    }

    @Override
    public void onPostImageViewLongClick(int position, AdapterData.AdapterItem adapterItem) {

    }

    private void onDataChanged(int errorCode) {
        // The list counts as empty only when both grids are empty; then the footer is hidden and
        // the empty row shows for the given error code.
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "recent", "popular");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData( isEmpty, mAdapter, errorCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAG_POST_LIST_ACTIVITY:
                // Reads back the list the detail screen left in the cache under the same key.
                CommunityUtils.PostCache postCache = CommunityUtils.getPostCache(mListId);
                List<Post> postList = postCache.mPostList;

                if (mIsPopularOrRecent && postList != null) {
                    // For example, if the popular grid was opened and 15 posts come back, only the
                    // first 6 are shown.
                    if (postList.size() > DEFAULT_POPULAR_PAGE_SIZE) {
                        postList = postList.subList(0, DEFAULT_POPULAR_PAGE_SIZE);
                    }
                }
                AdapterUtils.setPostImageData(mAdapter, mIsPopularOrRecent ? "popular" : "recent", postList);
                // The cache's last id becomes the paging cursor only when the recent grid was
                // opened.
                if (!mIsPopularOrRecent) {
                    mAdapterData.setCurrentId(postCache.getLastId());
                }
                // The cache entry is removed once it has been copied back.
                CommunityUtils.removePostCache(mListId);
                break;
            default:
                break;
        }
    }
}
