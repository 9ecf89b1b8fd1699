/*
 * Shows the user's posts as a selectable image grid, seeded from the cache entry named by the
 * intent. A tap or long press toggles a post, and the title counts the selection. Each button
 * sends all selected ids in one request, shows a loading overlay and waits for the reply carrying
 * its stored event id. Success updates the posts locally, writes them to the cache and finishes.
 * Paging works as in the full list: refresh restarts at page 1, load-more asks for the page after
 * the stored one, and replies are matched by id.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360.community.event.AirCommunitySetPrivacyEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks several of the signed-in user's own posts from the grid to make them private or delete
 * them. It starts from the grid's posts in the post cache under "community_post_list_id", writes
 * the changed list back there and finishes with 1016 (privacy changed) or 1017 (deleted), the
 * codes UserHomeActivity shows its toasts for.
 */
public class UserPostSelectActivity extends FrameworksActivity {

    /**
     * Posts per page, continuing from the cached page number. For example, a cached page 2 makes
     * load-more ask for page 3, which is posts 43 to 63.
     */
    private static final int PAGE_SIZE = 21;
    /**
     * Package-private so that the opening screen can compare the returned result against them.
     */
    static final int RESULT_PRIVACY_CHANGED = 1016;
    static final int RESULT_DELETED = 1017;

    private BaseCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;
    private HeaderBar mHeaderBar;
    private View mLoading;
    private int mListId;
    private int mGetNewPostsEventId;
    private int mGetMorePostsEventId;
    /**
     * Ids of the pending privacy and delete requests. Each tap takes a new id, so only the reply
     * to the latest tap is acted on.
     */
    private int mSetPrivateEventId;
    private int mDeleteEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post_select);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_post_select_headerBar);
        mLoading = findViewById(R.id.user_post_select_loading);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_post_select_list);
        BGARefreshLayout refreshLayout = (BGARefreshLayout) findViewById(R.id.user_post_select_refresh);
        TextView setPrivate = (TextView) findViewById(R.id.user_post_select_private);
        TextView delete = (TextView) findViewById(R.id.user_post_select_delete);
        setPrivate.setText(FrameworksStringUtils.getInstance().getString(R.string.user_post_set_private));
        delete.setText(FrameworksStringUtils.getInstance().getString(R.string.user_post_delete));

        mListId = getIntent().getIntExtra("community_post_list_id", 0);
        CommunityUtils.PostCache postCache = CommunityUtils.getPostCache(mListId);

        mAdapterData = new AdapterData();
        // The image section is built in SELECT mode for the user grid. The selected flags of its
        // items are what getSelected reads.
        mAdapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.SELECT, PostImageView.Mode.User, -1));
        mAdapterData.addAtLast("footer", new FooterData(true));
        mAdapter = new BaseCommunityAdapter(this, "UserPostSelect");
        mAdapter.setData(mAdapterData);
        // The cached posts are wrapped as image items. Selection state lives on those wrappers,
        // not on the posts.
        AdapterUtils.setPostImageData(mAdapter, "post_image", postCache.mPostList);
        mAdapterData.setCurrentPage(postCache.mPage);
        mAdapter.setOnClickPostImageViewListener(new BaseCommunityAdapter.IOnClickPostImageViewListener() {
            @Override
            public void onPostImageViewClick(int position, AdapterData.AdapterItem adapterItem) {
                PostImageData.PostImageInfo info = (PostImageData.PostImageInfo) adapterItem.mContent;
                // Flips the flag and redraws only that cell. The title is then rebuilt by counting
                // every selected item.
                info.setSelected(!info.isSelected());
                mAdapter.notifyItemChanged(position);
                updateTitle();
            }

            @Override
            public void onPostImageViewLongClick(int position, AdapterData.AdapterItem adapterItem) {
                // A long press does the same as a tap, so either gesture toggles a post.
                onPostImageViewClick(position, adapterItem);
            }
        });

        mDelegate = new BaseCommunityDelegate(this, recyclerView, refreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                mGetNewPostsEventId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSelfHomePostsBean(mGetNewPostsEventId, false, 1, PAGE_SIZE);
            }

            @Override
            public void onLoadMoreData() {
                mGetMorePostsEventId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSelfHomePostsBean(mGetMorePostsEventId, false, mAdapterData.getCurrentPage() + 1, PAGE_SIZE);
            }

            @Override
            public void onItemDeleted() {
                // There is no count to keep here, so the title is simply recounted from the
                // current items.
                updateTitle();
            }
        });
        // Opens at the grid position passed by the opener, or 0 if it is absent.
        mDelegate.scrollTo(getIntent().getIntExtra("community_post_list_position", 0));
        updateTitle();

        setPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is empty when nothing is selected. In that case the tap does nothing
                // and no request is sent.
                String postIds = getSelectedPostIds();
                if (!TextUtils.isEmpty(postIds)) {
                    mLoading.setVisibility(View.VISIBLE);
                    mSetPrivateEventId = FrameworksApplication.getInstance().getEventId();
                    // Passing false makes the posts not public, matching the local update done on
                    // success.
                    AirCommunityController.getInstance().setPublic(mSetPrivateEventId, postIds, false);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String postIds = getSelectedPostIds();
                if (!TextUtils.isEmpty(postIds)) {
                    mLoading.setVisibility(View.VISIBLE);
                    mDeleteEventId = FrameworksApplication.getInstance().getEventId();
                    // All selected ids go in one request. The local list only changes once the
                    // reply reports success.
                    AirCommunityController.getInstance().deletePost(mDeleteEventId, postIds);
                }
            }
        });
    }

    /**
     * Walks every item of the image section in order and collects the selected ones, so the result
     * follows list order. It is used for the title, the ids and both success handlers.
     */
    private List<PostImageData.PostImageInfo> getSelected() {
        List<PostImageData.PostImageInfo> selected = new ArrayList<>();
        PostImageData data = (PostImageData) mAdapterData.get("post_image");
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSelected()) {
                selected.add(data.get(i));
            }
        }
        return selected;
    }

    /** The selected posts' ids joined by commas, as the controller sends them. */
    private String getSelectedPostIds() {
        // For example, posts with ids a and b selected in that order give "a,b". No selection
        // gives an empty string.
        List<String> ids = new ArrayList<>();
        for (PostImageData.PostImageInfo info : getSelected()) {
            ids.add(info.getPost().getId());
        }
        return TextUtils.join(",", ids);
    }

    private void updateTitle() {
        // Counts the selection on every call instead of keeping a counter, so a refresh or removal
        // can't leave the count out of date.
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.user_post_select_title, getSelected().size()));
    }

    /** Hands the list back through the cache and closes with the given result. */
    private void finishWith(int resultCode) {
        // Stores the current posts and page under the opener's key before setResult and finish.
        // The opener therefore reads the updated list when it handles the result.
        CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(
                ((PostImageData) mAdapterData.get("post_image")).getPostList(), mAdapterData.getCurrentPage()));
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishWith so that even a cancelled visit writes paged-in posts to the
        // cache. The default back handling would finish without that write.
        finishWith(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        mAdapter.unregister();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySetPrivacyEvent(AirCommunitySetPrivacyEvent event) {
        // Privacy replies for other requests are ignored by id.
        if (event.getEventId() == mSetPrivateEventId) {
            mLoading.setVisibility(View.GONE);
            if (event.getErrorCode() == 0) {
                // The selection is still intact here, because finishing comes after this loop.
                // Marking the posts private locally makes the cached list match the server without
                // a reload.
                for (PostImageData.PostImageInfo info : getSelected()) {
                    info.getPost().setPublic(false);
                }
                finishWith(RESULT_PRIVACY_CHANGED);
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostDeleteEvent(AirCommunityPostDeleteEvent event) {
        if (event.getEventId() == mDeleteEventId) {
            mLoading.setVisibility(View.GONE);
            if (event.getErrorCode() == 0) {
                // Works on a copy of the posts. Each selected post is removed by equality with the
                // list's entries, and the section is then rebuilt from what remains.
                List<Post> posts = new ArrayList<>(((PostImageData) mAdapterData.get("post_image")).getPostList());
                for (PostImageData.PostImageInfo info : getSelected()) {
                    posts.remove(info.getPost());
                }
                // Rebuilding the section before finishWith makes the cache write store the list
                // without the deleted posts.
                AdapterUtils.setPostImageData(mAdapter, "post_image", posts);
                finishWith(RESULT_DELETED);
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomePostsBeanEvent(AirCommunityGetUserHomePostsBeanEvent event) {
        // A reply is a refresh only with the refresh id. Otherwise it must carry the load-more id,
        // or it is dropped.
        boolean isRefresh = event.getEventId() == mGetNewPostsEventId;
        if (!isRefresh && event.getEventId() != mGetMorePostsEventId) {
            return;
        }
        // Read before the error check because the footer needs a count on failure too. A null bean
        // counts as 0.
        int size = event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0;
        if (event.getErrorCode() == 0) {
            if (isRefresh) {
                // A refresh replaces the whole image section, while load-more appends to it.
                AdapterUtils.setPostImageData(mAdapter, "post_image", event.getUserHomePostsBean().getPosts());
            } else {
                AdapterUtils.addPostImageData(mAdapter, "post_image", event.getUserHomePostsBean().getPosts());
            }
            // The server's reported page becomes the base for the next load-more.
            mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
            // Recounted because the items, and with them the selection, may have been replaced.
            updateTitle();
        } else {
            CommunityUtils.showErrorToast(this, event);
        }
        // Runs on success and failure alike, so the footer reflects the last matched reply.
        AdapterUtils.setFooterStatus(mAdapter, size, event, isRefresh);
        // Only replies of the network result type stop the refresh or load-more indicator.
        if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
            mDelegate.stopRefreshingOrLoading(isRefresh);
        }
    }
}
