/*
 * Follow tab of the community screen. With no logged-in user it shows a login and signup prompt
 * and turns off pull-down refresh. Otherwise it asks AirCommunityController for posts from
 * followed users and for recommended users. Each request is tagged with a new event id from
 * AirApplication, and the id is kept in a field. The EventBus handlers on the main thread act only
 * on responses whose id matches a kept id, so a reply to an older request is dropped. A refresh
 * rebuilds the adapter from the newest posts, while load-more appends posts older than the
 * adapter's current feed time.
 */
package com.melsatra.insta360one.ui.community;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.AnalyticsEvent;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.event.AirCommunityGetFeedRecommendUsersEvent;
import com.melsatra.insta360one.event.AirCommunityGetFollowPostsBeanEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360one.ui.account.AccountSignupIndexActivity;
import com.melsatra.insta360one.ui.community.adapter.post.BasePostsAdapter;
import com.melsatra.insta360one.ui.community.adapter.post.FollowPostsAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowFragment extends BaseCommunityFragment {

    public static FollowFragment newInstance() {
        FollowFragment fragment = new FollowFragment();
        return fragment;
    }

    @Bind(R.id.follow_fragment_login_view)
    ScrollView mScrollLoginView;

    private int mGetFollowPostsBeanEventId;
    private int mGetMoreFollowPostsBeanEventId;
    private int mGetFeedRecommendUsersEventId;

    @Override
    void initData() {
        initDataWithUser();
    }

    /**
     * Existing items are cleared first so that a login change never leaves the previous account's
     * feed on screen. A logged-in user gets a started refresh with pull-down enabled. Without a
     * user, pull-down is disabled and no refresh is started, so no request goes out until login.
     */
    public void initDataWithUser() {
        if (mAdapter != null) {
            mAdapter.clearItems();
            mAdapter.notifyDataSetChanged();
        }
        if (LoginUser.getInstance() != null) {
            mScrollLoginView.setVisibility(View.GONE);
            mRefreshLayout.setPullDownRefreshEnable(true);
            mRefreshLayout.beginRefreshing();
        } else {
            mScrollLoginView.setVisibility(View.VISIBLE);
            mRefreshLayout.setPullDownRefreshEnable(false);
        }
    }


    @Override
    void refreshData() {
        if (LoginUser.getInstance() != null) {
            // A feed time of -1 resets the paging cursor, so the next load-more continues from the
            // page this refresh returns.
            mAdapter.setCurrentFeedTime(-1L);
            // Both ids are taken before either request is sent, so a reply that arrives quickly
            // still matches the field it is checked against.
            mGetFollowPostsBeanEventId = AirApplication.getInstance().getEventId();
            mGetFeedRecommendUsersEventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getFeedRecommendUsers(mGetFeedRecommendUsersEventId);
            AirCommunityController.getInstance().getFollowPostsBeans(mGetFollowPostsBeanEventId, -1L, true);
            UmengCommunityAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
        }
    }

    @Override
    void loadMoreData() {
        if (LoginUser.getInstance() != null) {
            mGetMoreFollowPostsBeanEventId = AirApplication.getInstance().getEventId();
            // The adapter's current feed time is the paging cursor. The false flag marks this as
            // an append, unlike the true passed on refresh.
            AirCommunityController.getInstance().getFollowPostsBeans(mGetMoreFollowPostsBeanEventId, mAdapter.getCurrentFeedTime(), false);
            UmengCommunityAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
        }
    }

    @Override
    String getTabName() {
        return AirApplication.getInstance().getString(R.string.follow);
    }

    @Override
    void stayAnalytics() {
        UmengCommunityAnalytics.Community_StayFollow();
    }

    @Override
    AnalyticsEvent getAnalyticsEntryName() {
        return AnalyticsEvent.Community_ClickFollowTab;
    }

    @Override
    BasePostsAdapter getAdapter() {
        // The adapter is created lazily once. The event handlers cast mAdapter to
        // FollowPostsAdapter, so it must stay that type.
        if (mAdapter == null)
            mAdapter = new FollowPostsAdapter(getActivity());
        return mAdapter;
    }

    @OnClick(R.id.follow_fragment_login_btn)
    public void onClickLogin() {
        Intent intent = new Intent(getActivity(), AccountSigninIndexActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.follow_fragment_signup_btn)
    public void onClickSignup() {
        Intent intent = new Intent(getActivity(), AccountSignupIndexActivity.class);
        startActivity(intent);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        initDataWithUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetFeedRecommendUsersEvent(AirCommunityGetFeedRecommendUsersEvent event) {
        // Recommended users are applied only when the reply matches the latest request and reports
        // error code 0. Failed replies are ignored silently.
        if (event.getEventId() == mGetFeedRecommendUsersEventId && event.getErrorCode() == 0) {
            ((FollowPostsAdapter) mAdapter).setRecommendUsers(event.getRecommendUsers());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetFollowPostsBeanEvent(AirCommunityGetFollowPostsBeanEvent event) {
        // The footer is updated even when the request fails, so the loading state always ends. A
        // reply with 20 feeds passes 20, and one with a null bean passes 0. The final true marks
        // it as a refresh.
        if (event.getEventId() == mGetFollowPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                ((FollowPostsAdapter) mAdapter).refresh(event.getFollowPostsBean());
            }
            mDelegate.updateFooter(event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, true);
        }
        // This is a separate check rather than an else. A reply whose id no longer matches either
        // field, for example after a newer request overwrote it, updates nothing.
        if (event.getEventId() == mGetMoreFollowPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                ((FollowPostsAdapter) mAdapter).addFollowPostsBean(event.getFollowPostsBean());
            }
            // False tells the delegate this count belongs to an appended page rather than a fresh
            // list.
            mDelegate.updateFooter(event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, false);
        }
    }

}
