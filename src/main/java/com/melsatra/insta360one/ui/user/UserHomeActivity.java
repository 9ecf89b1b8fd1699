/*
 * Shows the profile page of posts for the signed-in user or for another user, chosen by whether
 * the user_id extra is the current account. That choice fixes the adapter type, the header title,
 * which controller calls load data and what item clicks open. PostCommunityDelegate drives refresh
 * and paging through onRefreshData and onLoadMoreData. Each of these sends a request under a new
 * event id, and the EventBus handlers accept only the matching reply, feeding the adapter and then
 * the delegate's footer. Post lists reach child screens through CommunityUtils under mListId,
 * which onDestroy removes.
 */
package com.melsatra.insta360one.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360one.event.AirCommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360one.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360one.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.AirCommunityRecoveryDialog;
import com.melsatra.insta360one.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360one.ui.community.PostCommunityDelegate;
import com.melsatra.insta360one.ui.community.SinglePostListActivity;
import com.melsatra.insta360one.ui.community.adapter.post.BasePostImagesAdapter;
import com.melsatra.insta360one.ui.community.adapter.post.CustomUserHomePostsAdapter;
import com.melsatra.insta360one.ui.community.adapter.post.MineUserHomePostsAdapter;
import com.melsatra.insta360one.ui.community.adapter.post.UserHomePostsAdapter;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人主页或者他人的主页
 */

@LayoutId(R.layout.activity_user_home)
public class UserHomeActivity extends BaseActivity implements BaseCommunityDelegate.IOnNeedDataListener, BasePostImagesAdapter.IOnClickBasePostImagesAdapterItemListener {

    private final static Logger sLogger = Logger.getLogger(UserHomeActivity.class);

    @Bind(R.id.user_home_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.user_home_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.user_home_refresh)
    BGARefreshLayout mRefreshLayout;

    /**
     * Id of the profile shown, read from the user_id extra; every self-or-other branch in this
     * class tests it.
     */
    private int mUserId;
    private UserHomePostsAdapter mAdapter;
    private PostCommunityDelegate mDelegate;

    private final static int REQUEST_CODE_POST_LIST = 100;
    private final static int REQUEST_CODE_POST_SELECT = 101;

    /**
     * Ids of the latest full refresh and the latest page request; a reply carrying a different id
     * is ignored.
     */
    private int mGetHomeAllBeanEventId;
    private int mGetHomePostsBeanEventId;

    /**
     * Drawn once from the application's event-id source, and used as the key for every post
     * hand-off to child screens and for the final removal.
     */
    private int mListId;

    /**
     * Starting the activity and logging the entry label happen together on every launch through
     * here. A null or empty name is not passed, so the title waits for a set value or for loaded
     * data.
     */
    public static void launch(Context context, int userId, String userName, String entry){
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("user_id", userId);
        if (!TextUtils.isEmpty(userName)){
            intent.putExtra("username", userName);
        }
        context.startActivity(intent);

        UmengCommunityAnalytics.Community_ClickEntryProfilePage(userId,entry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is dereferenced directly, so the activity must be started with extras, as
        // launch does; a missing user_id reads as 0.
        mUserId = getIntent().getExtras().getInt("user_id");
        String name = getIntent().getExtras().getString("username");
        mListId = AirApplication.getInstance().getEventId();
        // The self page uses the mine adapter, whose empty-state and group-header callbacks open
        // the recovery dialog and the multi-select screen.
        if(CommunityUtils.isMySelf(mUserId)){
            mHeaderBar.setTitle(getString(R.string.page_me));
            mAdapter = new MineUserHomePostsAdapter(this);
            ((MineUserHomePostsAdapter)mAdapter).setOnClickUserHomeItemListener(new MineUserHomePostsAdapter.IOnClickMineUserHomePostsListener() {
                @Override
                public void onClickEmptySync() {
                    AirCommunityRecoveryDialog dialog = new AirCommunityRecoveryDialog();
                    dialog.show(getFragmentManager(), "EmptySync");
                }

                @Override
                public void onClickGroupHeaderBtn() {
                    if(CommunityUtils.isMySelf(mUserId)){
                        UmengProfilePageAnalytics.ProfilePage_ClickMultiSelect();
                        // The current posts are stored under mListId before the selection screen
                        // starts; that screen receives only the key, the user id and start
                        // position 0.
                        CommunityUtils.setPostsData(mListId, mAdapter.getPostsData());
                        Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
                        intent.putExtra("community_post_list_user_id", mUserId);
                        intent.putExtra("community_post_list_position", 0);
                        intent.putExtra("community_post_list_id", mListId);
                        startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
                    }
                }
            });
        }else{
            if (!TextUtils.isEmpty(name)){
                mHeaderBar.setTitle(name);
            }
            mAdapter = new CustomUserHomePostsAdapter(this);
        }
        mAdapter.setOnClickBasePostImagesAdapterItemListener(this);
        // Passing this activity as the data listener makes the delegate's refresh and paging come
        // back to onRefreshData and onLoadMoreData.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, this);
        // The settings button stays hidden until a successful refresh of the user's own page shows
        // it.
        mHeaderBar.setBtnExtraVisibility(false);
        mHeaderBar.setOnClickBtnExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.launch(UserHomeActivity.this, "SETTING_BUTTON");
            }
        });
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the posts stored under mListId and tears down the delegate before the base class
        // finishes destroying the activity.
        CommunityUtils.removePostsData(mListId);
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_POST_LIST:
                // Returning from either child screen redraws the adapter, because the shared post
                // data handed to those screens can change there.
                mAdapter.notifyDataSetChangedWithCallback();
                break;
            case REQUEST_CODE_POST_SELECT:
                mAdapter.notifyDataSetChangedWithCallback();
                switch (resultCode) {
                    // Result 1016 shows the privacy toast only. Result 1017 shows the delete toast
                    // and starts a full refresh to reload the list. Any other result only gets the
                    // redraw above.
                    case 1016:
                        showToast(new AirToast().setInfoText(R.string.ser_privacy_success)
                                .setIconType(AirToast.IconType.Success));
                        break;
                    case 1017:
                        showToast(new AirToast().setInfoText(R.string.delete_success)
                                .setIconType(AirToast.IconType.Success));
                        mRefreshLayout.beginRefreshing();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshData() {
        // A new id for each refresh makes any reply still pending from an earlier refresh stale.
        mGetHomeAllBeanEventId = AirApplication.getInstance().getEventId();
        if(CommunityUtils.isMySelf(mUserId)){
            AirCommunityController.getInstance().getSelfHomeAllBean(mGetHomeAllBeanEventId, true);
        }else{
            AirCommunityController.getInstance().getCustomHomeAllBean(mGetHomeAllBeanEventId, mUserId);
        }
    }

    @Override
    public void onLoadMoreData() {
        mGetHomePostsBeanEventId = AirApplication.getInstance().getEventId();
        if(CommunityUtils.isMySelf(mUserId)){
            // Asks for the page after the adapter's current one; if the adapter reports page 2,
            // page 3 is requested. The self call passes 21 as the last argument, the other-user
            // call passes 20.
            AirCommunityController.getInstance().getSelfHomePostsBean(mGetHomePostsBeanEventId, false, mAdapter.getCurrentPage() + 1, 21);
        }else{
            AirCommunityController.getInstance().getCustomHomePostsBean(mGetHomePostsBeanEventId, mUserId, mAdapter.getCurrentPage() + 1, 20);
        }
    }

    @Override
    public void onPostImageViewClick(int position) {
        // Own posts open the list screen with the shared data, the total post count and the click
        // position shifted down by two. Another user's post opens a single-post view by its id.
        if(CommunityUtils.isMySelf(mUserId)){
            CommunityUtils.setPostsData(mListId, mAdapter.getPostsData());
            Intent intent = new Intent(this, UserPostListActivity.class);
            intent.putExtra("community_post_list_user_id", mUserId);
            intent.putExtra("community_post_list_count", (int)mAdapter.getUserPostCount());
            intent.putExtra("community_post_list_position", position - 2);
            intent.putExtra("community_post_list_id", mListId);
            startActivityForResult(intent, REQUEST_CODE_POST_LIST);
        }else{
            SinglePostListActivity.launch(this, mAdapter.getPost(position).getId(), true, false, mAdapter.getAdapterName());
        }
    }

    @Override
    public void onPostImageViewLongClick(int position) {
        // A long press opens multi-select only on the user's own page; on another user's page it
        // does nothing.
        if(CommunityUtils.isMySelf(mUserId)){
            CommunityUtils.setPostsData(mListId, mAdapter.getPostsData());
            Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
            intent.putExtra("community_post_list_user_id", mUserId);
            intent.putExtra("community_post_list_position", 0);
            intent.putExtra("community_post_list_id", mListId);
            startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
        }
    }

    @OnClick(R.id.user_home_headerBar)
    public void onClickHeaderBar(){
        mDelegate.scrollTo(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Logging out closes this page; a login change that leaves a user signed in keeps it open.
        if (LoginUser.getInstance() == null) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomeAllBeanEvent(AirCommunityGetUserHomeAllBeanEvent event) {
        // Only the latest refresh reply is handled. On success, the self page reveals the settings
        // button and other pages take their title from the nickname, then the adapter is
        // refreshed.
        if (event.getEventId() == mGetHomeAllBeanEventId) {
            if (event.getErrorCode() == 0) {
                if(CommunityUtils.isMySelf(mUserId)){
                    mHeaderBar.setBtnExtraVisibility(true);
                }else{
                    mHeaderBar.setTitle(event.getUserHomeAllBean().getUserHomeInfoBean().mNickName);
                }
                mAdapter.refresh(event.getUserHomeAllBean());
            }
            // The footer is updated on failure too, with a count of 0 when the bean or its posts
            // bean is null. The true flag separates this call from the page handler, which passes
            // false.
            mDelegate.updateFooter(event.getUserHomeAllBean() != null && event.getUserHomeAllBean().getUserHomePostsBean()
                    != null ? event.getUserHomeAllBean().getUserHomePostsBean().getPosts().size() : 0, event, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomePostsBeanEvent(AirCommunityGetUserHomePostsBeanEvent event) {
        if (event.getEventId() == mGetHomePostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                // Successful pages are appended to the adapter. The footer then gets the page's
                // post count, or 0 when the bean is null.
                mAdapter.addUserHomePostsBean(event.getUserHomePostsBean());
            }
            mDelegate.updateFooter(event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().
                    getPosts().size() : 0, event, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityRecoveryEvent(AirCommunityRecoveryEvent event) {
        // Only a successful recovery with a nonzero count starts a full refresh; a count of 0
        // leaves the page as it is.
        if (event.getErrorCode() == 0) {
            if (event.getCount() != 0) {
                mRefreshLayout.beginRefreshing();
            }
        }
    }
}
