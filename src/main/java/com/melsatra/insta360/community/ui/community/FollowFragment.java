/*
 * Shows the follow tab of the community screen: a sign-in/sign-up panel when no user is logged in,
 * otherwise a list built from keyed recommended-user, empty, feed and footer sections. A refresh
 * sends two controller requests, each tagged with a fresh event id. The main-thread EventBus
 * handlers act only on replies whose id matches the latest stored one, so replies to older
 * requests are ignored. A successful feed reply replaces or appends feed items and stores the
 * reply's feed time, which the next load-more sends back as its cursor. After each matching feed
 * reply, footer and empty-state visibility are recomputed.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetFeedRecommendUsersEvent;
import com.melsatra.insta360.community.event.AirCommunityGetFollowPostsBeanEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FeedData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.RecommendUserData;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360.ui.account.AccountSignupIndexActivity;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowFragment extends BaseCommunityFragment {

    /**
     * Assigned in onCreateView, so initDataWithUser can only run after the view exists.
     */
    ScrollView mScrollLoginView;

    /**
     * Each field holds the id of the latest request of its kind. Refresh and load-more keep
     * separate ids so the posts handler can tell whether to replace or append.
     */
    private int mGetFollowPostsBeanEventId;
    private int mGetFeedRecommendUsersEventId;
    private int mGetMoreFollowPostsBeanEventId;

    public static FollowFragment newInstance() {
        FollowFragment fragment = new FollowFragment();
        AdapterData adapterData = new AdapterData();
        // Sections are added under the string keys that the handlers and onDataChanged later look
        // up.
        adapterData.addAtLast("recommend_user", new RecommendUserData());
        // The empty section's height is the default empty height minus 56 dp.
        adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56.0F)));
        adapterData.addAtLast("feed", new FeedData(true));
        adapterData.addAtLast("footer", new FooterData(false));
        fragment.mAdapterData = adapterData;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The login panel and its two buttons are looked up in the view built by the base class.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mScrollLoginView = (ScrollView) v.findViewById(R.id.follow_fragment_login_view);
        v.findViewById(R.id.follow_fragment_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountSigninIndexActivity.class);
                startActivity(intent);
            }
        });
        v.findViewById(R.id.follow_fragment_signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountSignupIndexActivity.class);
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Logged in: hides the login panel, enables pull-down and starts a refresh. Logged out: shows
     * the panel and disables pull-down, so the user cannot start a refresh by gesture.
     */
    public void initDataWithUser() {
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
            // Resets the feed-time cursor to -1, the same start value the fresh posts request
            // below sends.
            mAdapterData.setCurrentFeedTime(-1L);
            // New ids are taken before the requests go out, so replies to any earlier refresh no
            // longer match.
            mGetFollowPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
            mGetFeedRecommendUsersEventId = FrameworksApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getFeedRecommendUsers(mGetFeedRecommendUsersEventId);
            AirCommunityController.getInstance().getFollowPostsBeans(mGetFollowPostsBeanEventId, -1L, true);
            UmengCommunityAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
        }
    }

    @Override
    void loadMoreData() {
        if (LoginUser.getInstance() != null) {
            mGetMoreFollowPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
            // Sends the feed time saved from the last successful reply as the cursor, with false
            // marking an append request.
            AirCommunityController.getInstance().getFollowPostsBeans(mGetMoreFollowPostsBeanEventId, mAdapterData.getCurrentFeedTime(), false);
            UmengCommunityAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
        }
    }

    @Override
    String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.follow);
    }

    @Override
    void stayAnalytics() {
        UmengCommunityAnalytics.Community_StayFollow();
    }

    @Override
    void initCommunityData() {
        initDataWithUser();
    }

    @Override
    String onFragmentStayEventName() {
        return AnalyticsEvent.Community_StayFollow.getEventId();
    }

    @Override
    AnalyticsEvent getAnalyticsEntryName() {
        return AnalyticsEvent.Community_ClickFollowTab;
    }

    /**
     * A login or logout reruns initDataWithUser, which toggles the login panel and starts a
     * refresh when a user is present.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent ev) {
        initCommunityData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetFeedRecommendUsersEvent(AirCommunityGetFeedRecommendUsersEvent ev) {
        // Recommended users are set only on success with a matching id. A failure leaves the
        // section unchanged and shows no toast.
        if (ev.getEventId() == mGetFeedRecommendUsersEventId && ev.getErrorCode() == 0) {
            AdapterUtils.setRecommendUsers(mAdapter, "recommend_user", ev.getRecommendUsers());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetFollowPostsBeanEvent(AirCommunityGetFollowPostsBeanEvent ev) {
        if (ev.getEventId() == mGetFollowPostsBeanEventId) {
            if (ev.getErrorCode() == 0) {
                AdapterUtils.setFeedData(mAdapter, "feed", ev.getFollowPostsBean().getFeeds());
                // The item count falls back to 0 when the bean is null. The true flag marks this
                // footer update as coming from a refresh.
                AdapterUtils.setFooterStatus(mAdapter, ev.getFollowPostsBean() != null ? ev.getFollowPostsBean().getFeeds().size() : 0, ev, true);
                // Saves the reply's feed time as the cursor for the next loadMoreData call.
                mAdapterData.setCurrentFeedTime(ev.getFollowPostsBean().getFeedTime());
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), ev);
                AdapterUtils.setFooterStatus(mAdapter, ev.getFollowPostsBean() != null ? ev.getFollowPostsBean().getFeeds().size() : 0, ev, true);
            }
            // The refresh indicator is stopped only for network results. Replies of other result
            // types still update the list but leave the indicator running.
            if (ev.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            onDataChanged(ev.getErrorCode());
        }
        // Load-more replies are handled like refresh replies, except that feeds are appended and
        // the footer and stop calls get false.
        if (ev.getEventId() == mGetMoreFollowPostsBeanEventId) {
            if (ev.getErrorCode() == 0) {
                AdapterUtils.addFeedData(mAdapter, "feed", ev.getFollowPostsBean().getFeeds());
                AdapterUtils.setFooterStatus(mAdapter, ev.getFollowPostsBean() != null ? ev.getFollowPostsBean().getFeeds().size() : 0, ev, false);
                mAdapterData.setCurrentFeedTime(ev.getFollowPostsBean().getFeedTime());
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), ev);
                AdapterUtils.setFooterStatus(mAdapter, ev.getFollowPostsBean() != null ? ev.getFollowPostsBean().getFeeds().size() : 0, ev, false);
            }
            if (ev.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(ev.getErrorCode());
        }
    }

    /**
     * The footer is visible only when the feed section has data. The empty view is shown exactly
     * when the footer is hidden, and it receives the error code.
     */
    @Override
    void onDataChanged(int errorCode) {
        boolean isFooterVisible = !AdapterUtils.isDataEmpty(mAdapter, "feed");
        AdapterUtils.setVisible(mAdapter, "footer", isFooterVisible, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(!isFooterVisible, mAdapter, errorCode);
    }
}
