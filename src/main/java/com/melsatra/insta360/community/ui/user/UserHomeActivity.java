/*
 * Shows a community user's profile page: a user header, a grid of post images, and for other users
 * a "hot" grid followed by a paged post list. initData builds keyed adapter sections whose layout
 * depends on whether CommunityUtils.isMySelf accepts the user id. PostCommunityDelegate drives
 * pull-to-refresh and load-more, and these call AirCommunityController with a freshly issued event
 * id. EventBus subscribers on the main thread accept only responses carrying the latest id, fill
 * the sections through AdapterUtils, and then call onDataChanged to recompute the footer, group
 * headers and empty states. Loaded posts are shared with the list and select screens through a
 * post cache keyed by mListId, read back in onActivityResult and removed in onDestroy.
 */
package com.melsatra.insta360.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.AirCommunityRecoveryDialog;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.PostCommunityDelegate;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.ContentPublishedEntryData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.EmptySyncData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.GroupHeaderData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.data.UserData;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(UserHomeActivity.class);

    /**
     * Both request codes lead onActivityResult to reload the grid from the post cache; only the
     * select screen's result code also picks a toast.
     */
    private static final int REQUEST_CODE_POST_LIST = 100;
    private static final int REQUEST_CODE_POST_SELECT = 101;

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private PostCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;

    /**
     * Read from the launch intent and defaults to 0 when the extra is absent; every own-profile
     * check and request below uses it.
     */
    private int mUserId;
    /**
     * Key for this page's entry in the shared post cache; it is obtained once per activity and the
     * entry is removed in onDestroy.
     */
    private int mListId;
    /**
     * Total post count as reported by the server, decremented locally on deletion and shown in the
     * group header titles by onDataChanged.
     */
    private int mUserPostCount;
    /**
     * Ids of the latest outstanding requests; a response whose id differs is ignored, so an older
     * reply arriving after a newer refresh cannot overwrite its data.
     */
    private int mGetHomeAllBeanEventId;
    private int mGetHomePostsBeanEventId;
    private int mGetUserInfoEventId;

    /**
     * The user name extra is added only when non-empty, so the page title stays unset until the
     * server nickname arrives; the analytics call runs after the activity is started and records
     * the entry source.
     */
    public static void launch(Context context, int userId, String userName, String entry) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("user_id", userId);
        if (!TextUtils.isEmpty(userName)) {
            intent.putExtra("username", userName);
        }
        context.startActivity(intent);
        UmengCommunityAnalytics.Community_ClickEntryProfilePage(userId, entry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);

        // findViews must run first because initData sets the header title and hands the refresh
        // layout and list to the delegate.
        findViews();
        initData();
    }

    private void findViews() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_home_refresh);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_home_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_home_list);
        mHeaderBar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击滑动到头部位置
                        mDelegate.scrollTo(0);
                    }
                }
        );
    }

    private void initData() {
        mUserId = getIntent().getIntExtra("user_id", 0);
        // Issued from the same counter as request event ids, giving this page a distinct cache
        // key.
        mListId = FrameworksApplication.getInstance().getEventId();
        // The count starts at 0 so both header titles render "0" until the first successful
        // response.
        mUserPostCount = 0;

        // 是自己的个人主页
        if (CommunityUtils.isMySelf(mUserId)) {
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.page_me));

            // Own-profile layout, in order: user header, group header with post count, one
            // empty-state section, post grid, footer, and the content-published entry.
            AdapterData adapterData = new AdapterData();
            adapterData.addAtLast("user", new UserData(true));
            adapterData.addAtLast("group_header1", new GroupHeaderData(true,
                    FrameworksStringUtils.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(0L)), true));
            // The flag picks between a plain empty state and one offering sync; onDataChanged
            // re-checks it and swaps the section. Height example: a default empty height of 1200px
            // minus a 400px user header minus 32dp (96px at density 3) gives 704px.
            if (SharedPreferenceUtils.getBoolean("is_has_recovery", false)) {
                adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()
                        - ((UserData) adapterData.get("user")).get(0).getHeight() - SystemUtils.dp2px(32.0F)));
            } else {
                adapterData.addAtLast("empty_sync", new EmptySyncData(true, AdapterUtils.getDefaultEmptyHeight()
                        - ((UserData) adapterData.get("user")).get(0).getHeight() - SystemUtils.dp2px(32.0F)));
            }
            adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.NORMAL, PostImageView.Mode.User, -1));
            adapterData.addAtLast("footer", new FooterData(false, -1));
            adapterData.addAtLast("content_published_entry", new ContentPublishedEntryData());

            mAdapterData = adapterData;
            mAdapter = new BaseCommunityAdapter(this, "UserHomeList");
            mAdapter.setData(mAdapterData);
            // The current grid list and page are cached under mListId before opening the select
            // screen, so that screen starts from what is already loaded; the returned cache is
            // read back in onActivityResult.
            mAdapter.setOnClickGroupTitleExtraBtnListener(() -> {
                // 打开选择界面
                UmengProfilePageAnalytics.ProfilePage_ClickMultiSelect();
                CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(
                        ((PostImageData) mAdapterData.get("post_image")).getPostList(),
                        mAdapterData.getCurrentPage()));
                Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
                intent.putExtra("community_post_list_user_id", mUserId);
                intent.putExtra("community_post_list_position", 0);
                intent.putExtra("community_post_list_id", mListId);
                startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
            });
            // Tapping the sync empty state opens the recovery dialog; its outcome comes back as an
            // AirCommunityRecoveryEvent.
            mAdapter.setOnClickEmptySyncListener(() -> {
                AirCommunityRecoveryDialog dialog = new AirCommunityRecoveryDialog();
                dialog.show(getFragmentManager(), "EmptySync");
            });
        } else {
            // Another user's layout: user header, "hot" header, popular grid, post-count header,
            // empty state, post list, footer. The title from the intent is replaced by the server
            // nickname after a successful refresh.
            String userName = getIntent().getStringExtra("username");
            if (!TextUtils.isEmpty(userName)) {
                mHeaderBar.setTitle(userName);
            }
            AdapterData adapterData = new AdapterData();
            adapterData.addAtLast("user", new UserData(true));
            adapterData.addAtLast("group_header1", new GroupHeaderData(false,
                    FrameworksStringUtils.getInstance().getString(R.string.hot), false));
            adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.NORMAL, PostImageView.Mode.User, -1));
            adapterData.addAtLast("group_header2", new GroupHeaderData(true,
                    FrameworksStringUtils.getInstance().getString(R.string.post_item, CommunityUtils.getCommunityCountFormat(0L)), false));
            // Same empty-height formula as above, but without the extra 32dp subtraction.
            adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()
                    - ((UserData) adapterData.get("user")).get(0).getHeight()));
            adapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_CUSTOM));
            adapterData.addAtLast("footer", new FooterData(false));
            mAdapterData = adapterData;
            mAdapter = new BaseCommunityAdapter(this, "UserHomeList");
            mAdapter.setData(mAdapterData);
        }
        // Grid taps differ by owner: on one's own profile the loaded grid is cached and the full
        // list opens at the tapped sub position with the total count; otherwise a single-post page
        // opens for the tapped post's id.
        mAdapter.setOnClickPostImageViewListener(new BaseCommunityAdapter.IOnClickPostImageViewListener() {
            @Override
            public void onPostImageViewClick(int position, AdapterData.AdapterItem adapterItem) {
                if (CommunityUtils.isMySelf(mUserId)) {
                    CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(
                            ((PostImageData) mAdapterData.get(adapterItem.mKey)).getPostList(),
                            mAdapterData.getCurrentPage()));
                    Intent intent = new Intent(UserHomeActivity.this, UserPostListActivity.class);
                    intent.putExtra("community_post_list_user_id", mUserId);
                    intent.putExtra("community_post_list_count", mUserPostCount);
                    intent.putExtra("community_post_list_position", adapterItem.mSubPosition);
                    intent.putExtra("community_post_list_id", mListId);
                    startActivityForResult(intent, REQUEST_CODE_POST_LIST);
                } else {
                    SinglePostListActivity.launch(UserHomeActivity.this,
                            ((PostImageData.PostImageInfo) adapterItem.mContent).getPost().getId(), true, false,
                            mAdapter.getAdapterName());
                }
            }

            @Override
            public void onPostImageViewLongClick(int position, AdapterData.AdapterItem adapterItem) {
                if (CommunityUtils.isMySelf(mUserId)) {
                    CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(
                            ((PostImageData) mAdapterData.get(adapterItem.mKey)).getPostList(),
                            mAdapterData.getCurrentPage()));
                    Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
                    intent.putExtra("community_post_list_user_id", mUserId);
                    intent.putExtra("community_post_list_position", 0);
                    intent.putExtra("community_post_list_id", mListId);
                    startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
                }
            }
        });

        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // A new id per refresh makes any still-pending earlier response fail the id check
                // in the event handler.
                mGetHomeAllBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    AirCommunityController.getInstance().getSelfHomeAllBean(mGetHomeAllBeanEventId, true);
                } else {
                    AirCommunityController.getInstance().getCustomHomeAllBean(mGetHomeAllBeanEventId, mUserId);
                }
            }

            @Override
            public void onLoadMoreData() {
                mGetHomePostsBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    // Requests the page after the current one, e.g. current page 1 asks for page
                    // 2; own posts are fetched 21 per page, another user's 20.
                    AirCommunityController.getInstance().getSelfHomePostsBean(mGetHomePostsBeanEventId, false, mAdapterData.getCurrentPage() + 1, 21);
                } else {
                    AirCommunityController.getInstance().getCustomHomePostsBean(mGetHomePostsBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1, 20);
                }
            }

            @Override
            public void onItemDeleted() {
                // The server total is not re-fetched here, so the local count is decremented
                // before onDataChanged updates the header title and empty state with error code 0.
                mUserPostCount -= 1;
                onDataChanged(0);
            }
        });

        // The settings button stays hidden until a successful refresh of one's own profile enables
        // it.
        mHeaderBar.setBtnExtraVisibility(false);
        // Starts the initial refresh only after the delegate has been attached to this refresh
        // layout.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // The delegate is paused before the base class and, in onDestroy, the cache entry is
        // dropped before the delegate is destroyed and cleared.
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CommunityUtils.removePostCache(mListId);
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens may have loaded further pages or changed posts in the cache, so the
        // grid and current page are restored from it; any result code other than the two handled
        // shows no toast.
        switch (requestCode) {
            case REQUEST_CODE_POST_LIST:
                CommunityUtils.PostCache postCache = CommunityUtils.getPostCache(mListId);
                AdapterUtils.setPostImageData(mAdapter, "post_image", postCache.mPostList);
                mAdapterData.setCurrentPage(postCache.mPage);
                break;
            case REQUEST_CODE_POST_SELECT:
                CommunityUtils.PostCache postCacheAfterSelect = CommunityUtils.getPostCache(mListId);
                AdapterUtils.setPostImageData(mAdapter, "post_image", postCacheAfterSelect.mPostList);
                mAdapterData.setCurrentPage(postCacheAfterSelect.mPage);
                switch (resultCode) {
                    case UserPostSelectActivity.RESULT_PRIVACY_CHANGED:
                        showToast(new AirToast().setInfoText(R.string.ser_privacy_success).setIconType(AirToast.IconType.Success));
                        break;
                    case UserPostSelectActivity.RESULT_DELETED:
                        showToast(new AirToast().setInfoText(R.string.delete_success).setIconType(AirToast.IconType.Success));
                        break;
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // A null login user after a status change closes the page.
        if (LoginUser.getInstance() == null) {
            // 当退出登录的时候，关闭此页面
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomeAllBeanEvent(AirCommunityGetUserHomeAllBeanEvent event) {
        // Responses for any other request id are dropped without touching the list.
        if (event.getEventId() == mGetHomeAllBeanEventId) {
            if (event.getErrorCode() == 0) {
                // The server total is narrowed to int for the header title and the list screen
                // extra.
                mUserPostCount = (int) event.getUserHomeAllBean().getUserHomePostsBean().getTotalCount();
                AdapterUtils.setUserData(mAdapter, "user", event.getUserHomeAllBean().getUserHomeInfoBean());
                // On one's own profile the settings button is shown and wired to ProfileActivity,
                // and every returned post goes into the grid.
                if (CommunityUtils.isMySelf(mUserId)) {
                    mHeaderBar.setBtnExtraVisibility(true);
                    mHeaderBar.setOnClickBtnExtraListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProfileActivity.launch(UserHomeActivity.this, "SETTING_BUTTON");
                        }
                    });
                    AdapterUtils.setPostImageData(mAdapter, "post_image", event.getUserHomeAllBean().getUserHomePostsBean().getPosts());
                } else {
                    mHeaderBar.setTitle(event.getUserHomeAllBean().getUserHomeInfoBean().mNickName);
                    ArrayList<Post> postImageList = new ArrayList<>();
                    ArrayList<Post> postList = new ArrayList<>();
                    UserHomePostsBean userHomePostsBean = event.getUserHomeAllBean().getUserHomePostsBean();
                    // The first getPopularSize posts fill the hot grid and the rest fill the post
                    // list; e.g. 5 posts with popular size 2 give 2 grid items and 3 list items.
                    for (int i = 0; i < userHomePostsBean.getPosts().size(); i++) {
                        if (i < userHomePostsBean.getPopularSize()) {
                            postImageList.add(userHomePostsBean.getPosts().get(i));
                        } else {
                            postList.add(userHomePostsBean.getPosts().get(i));
                        }
                    }
                    AdapterUtils.setPostImageData(mAdapter, "post_image", postImageList);
                    AdapterUtils.setPostData(mAdapter, "post", postList);
                }
                // The footer is given the number of posts in this response, or 0 when the bean is
                // missing; the final true marks this as a refresh rather than a load-more.
                AdapterUtils.setFooterStatus(mAdapter, (event.getUserHomeAllBean() != null && event.getUserHomeAllBean().getUserHomePostsBean() != null) ?
                                event.getUserHomeAllBean().getUserHomePostsBean().getPosts().size() : 0,
                        event, true);
                mAdapterData.setCurrentPage(event.getUserHomeAllBean().getUserHomePostsBean().getPage());

            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, (event.getUserHomeAllBean() != null && event.getUserHomeAllBean().getUserHomePostsBean() != null) ?
                                event.getUserHomeAllBean().getUserHomePostsBean().getPosts().size() : 0,
                        event, true);
            }
            // The refresh indicator is stopped only for network results; any other result type
            // leaves it running.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs on failure too, passing the error code so the empty state can reflect it.
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomePostsBeanEvent(AirCommunityGetUserHomePostsBeanEvent event) {
        // Load-more counterpart of the refresh handler: posts are appended instead of replaced, to
        // the grid for one's own profile and to the post list otherwise.
        if (event.getEventId() == mGetHomePostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                mUserPostCount = (int) event.getUserHomePostsBean().getTotalCount();
                if (CommunityUtils.isMySelf(mUserId)) {
                    AdapterUtils.addPostImageData(mAdapter, "post_image", event.getUserHomePostsBean().getPosts());
                } else {
                    AdapterUtils.addPostData(mAdapter, "post", event.getUserHomePostsBean().getPosts());
                }
                // false tells the footer this status comes from a load-more.
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
                mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
            }
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityRecoveryEvent(AirCommunityRecoveryEvent event) {
        // A successful recovery re-evaluates the empty state, since the recovery flag may now
        // differ; a new refresh starts only when the recovery reported a nonzero count.
        if (event.getErrorCode() == 0) {
            onDataChanged(0);
            if (event.getCount() != 0) {
                mRefreshLayout.beginRefreshing();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // Only updates for the displayed user trigger a re-fetch of the user info, tagged with a
        // fresh id.
        if (event.getErrorCode() == 0 && event.getUserId() == mUserId) {
            mGetUserInfoEventId = FrameworksApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, mUserId, true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        // Stale responses are ignored; failed ones leave the current header unchanged.
        if (event.getEventId() != mGetUserInfoEventId) return;
        if (event.getErrorCode() == 0) {
            AdapterUtils.setUserData(mAdapter, "user", event.getUserHomeInfoBean());
        }
    }

    private void onDataChanged(int errorCode) {

        // The page counts as empty only when both the "post" and "post_image" sections are empty,
        // and the footer is hidden in that case.
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post", "post_image");
        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");

        if (CommunityUtils.isMySelf(mUserId)) {
            AdapterUtils.setGroupHeaderTitle(mAdapter, "group_header1", FrameworksStringUtils.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(mUserPostCount)));

            // Swaps the empty section in place to match the recovery flag, reusing the height
            // formula from initData; the null checks make the swap happen only when the other
            // variant is present.
            if (SharedPreferenceUtils.getBoolean("is_has_recovery", false)) {
                // 切换为空状态
                if (mAdapterData.get("empty_sync") != null) {
                    mAdapterData.replace("empty_sync", "empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()
                            - ((UserData) mAdapterData.get("user")).get(0).getHeight() - SystemUtils.dp2px(32.0F)));
                }
                AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
            } else {
                // 切换为空同步状态
                if (mAdapterData.get("empty") != null) {
                    mAdapterData.replace("empty", "empty_sync", new EmptySyncData(true, AdapterUtils.getDefaultEmptyHeight()
                            - ((UserData) mAdapterData.get("user")).get(0).getHeight() - SystemUtils.dp2px(32.0F)));
                }
                AdapterUtils.setEmptySyncData(isDataEmpty, mAdapter);
            }
        } else {
            // The "hot" header shows only when the popular grid has items, and the post-count
            // header is refreshed with the current total.
            AdapterUtils.setVisible(mAdapter, "group_header1", mAdapterData.get("post_image").size() > 0, "PAYLOAD_GROUP_HEADER");
            AdapterUtils.setGroupHeaderTitle(mAdapter, "group_header2", FrameworksStringUtils.getInstance().getString(R.string.post_item, CommunityUtils.getCommunityCountFormat(mUserPostCount)));
            AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
        }
    }
}
