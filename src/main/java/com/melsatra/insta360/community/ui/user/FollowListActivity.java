/*
 * Shows a paged, pull-to-refresh list of users for one account: either its followers or the
 * accounts it follows, chosen by an intent flag. The delegate's refresh callback requests page 1,
 * and its load-more callback requests the page after the current one. Each request is tagged with
 * a fresh event id. Follow-bean events arriving on the main thread are applied only when their id
 * matches, which replaces or appends users, updates the footer and page, and then refreshes the
 * empty state. Tapping a user opens that user's home screen, and any login status change closes
 * the screen.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetFollowBeanEvent;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FollowData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowListActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    BGARefreshLayout mRefreshLayout;

    private BaseCommunityDelegate mDelegate;
    private AdapterData mAdapterData;
    private BaseCommunityAdapter mAdapter;

    private int mUserId;
    /**
     * True selects follower requests and the follower title; false selects following requests and
     * the following title.
     */
    private boolean mIsFollowList;
    private int mGetNewFollowBeanEventId;
    private int mGetMoreFollowBeanEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follow);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_follow_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_follow_list);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_follow_refresh);
        // The listener is set before mDelegate is assigned, but it runs only on a click, which
        // comes after onCreate has finished.
        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });

        // Extras must be present. A missing flag reads as false, which shows the following list,
        // and a missing "user_id" reads as 0.
        mUserId = getIntent().getExtras().getInt("user_id");
        mIsFollowList = getIntent().getExtras().getBoolean("follow_or_following");

        // Sections in display order: the empty placeholder at the default height, the users, and a
        // footer created with false.
        mAdapterData = new AdapterData();
        mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()));
        mAdapterData.addAtLast("follow", new FollowData(true));
        mAdapterData.addAtLast("footer", new FooterData(false));
        mAdapter = new BaseCommunityAdapter(this, "FollowList");
        mAdapter.setData(mAdapterData);
        // Opens the tapped user's home, passing "FollowList" as the source tag.
        mAdapter.setOnClickFollowViewListener(new BaseCommunityAdapter.IOnClickFollowViewListener() {
            @Override
            public void onUserClick(User user) {
                UserHomeActivity.launch(FollowListActivity.this, user.getUserId(), user.getUsername(), "FollowList");
            }
        });
        mDelegate = new BaseCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // Requests page 1 directly without resetting the current page. The counter is
                // overwritten only when a successful refresh response reports its page.
                mGetNewFollowBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (mIsFollowList) {
                    AirCommunityController.getInstance().getFollowerBean(mGetNewFollowBeanEventId, mUserId, 1);
                } else {
                    AirCommunityController.getInstance().getFollowingBean(mGetNewFollowBeanEventId, mUserId, 1);
                }
            }

            @Override
            public void onLoadMoreData() {
                // The next page is the current page plus one. The counter advances only on a
                // successful response, so a failed load-more retries the same page.
                mGetMoreFollowBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (mIsFollowList) {
                    AirCommunityController.getInstance().getFollowerBean(mGetMoreFollowBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1);
                } else {
                    AirCommunityController.getInstance().getFollowingBean(mGetMoreFollowBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1);
                }
            }

            @Override
            public void onItemDeleted() {
                onDataChanged(0);
            }
        });

        if (mIsFollowList) {
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.follower));
        } else {
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.following));
        }
        // Starts refreshing only after the delegate and title are set up.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // The delegate is paused before the base class, which is the reverse of the order used in
        // onResume.
        mDelegate.onPause();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetFollowBeanEvent(AirCommunityGetFollowBeanEvent event) {
        // Refresh response: on success the "follow" section is replaced and the page is stored. On
        // failure an error toast is shown and the users already loaded stay. The footer takes the
        // received count, or 0 without a bean, plus the refresh flag true.
        if (event.getEventId() == mGetNewFollowBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setFollowData(mAdapter, "follow", event.getFollowBean().getUsers());
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null && event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, true);
                mAdapterData.setCurrentPage(event.getFollowBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null && event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, true);
            }
            // The refresh indicator is stopped only for NETWORK results.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs even after a failure, so an empty list shows the placeholder together with the
            // error code.
            onDataChanged(event.getErrorCode());
        }

        // This is an independent check against the load-more id. On success users are appended
        // instead of replaced, and false is passed for the footer and the stop call.
        if (event.getEventId() == mGetMoreFollowBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addFollowData(mAdapter, "follow", event.getFollowBean().getUsers());
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, false);
                mAdapterData.setCurrentPage(event.getFollowBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, false);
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
        // Without users the footer is hidden and the placeholder is shown. With users the footer
        // is shown and the placeholder is given false.
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "follow");
        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
    }
}
