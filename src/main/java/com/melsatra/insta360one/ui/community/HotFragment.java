/*
 * Top-posts tab of the community screen. Unlike the follow tab, it loads whether or not a user is
 * logged in. A refresh requests hot posts from a null cursor together with banners, and load-more
 * continues from the adapter's current id. Responses come back as main-thread EventBus events and
 * are matched against the stored request ids. mRefreshCount records how many refresh results came
 * from the network, and scrollToHead uses it to choose a scroll position.
 */
package com.melsatra.insta360one.ui.community;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.AnalyticsEvent;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.event.AirCommunityEvent;
import com.melsatra.insta360one.event.AirCommunityGetBannersBeanEvent;
import com.melsatra.insta360one.event.AirCommunityGetHotPostsBeanEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.adapter.post.BasePostsAdapter;
import com.melsatra.insta360one.ui.community.adapter.post.HotPostsAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotFragment extends BaseCommunityFragment {

    public static HotFragment newInstance() {
        HotFragment fragment = new HotFragment();
        return fragment;
    }

    private int mGetHotPostsBeanEventId;
    private int mGetMoreHotPostsBeanEventId;
    private int mGetBannersBeanEventId;

    /**
     * This stays 0 until the first network-sourced refresh result arrives, and it only ever
     * increases.
     */
    private int mRefreshCount = 0;

    @Override
    void initData() {
        // Init always starts a refresh, because this feed needs no login.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    void refreshData() {
        // A null id resets the paging cursor, so load-more continues after the freshly loaded
        // page.
        mAdapter.setCurrentId(null);
        mGetHotPostsBeanEventId = AirApplication.getInstance().getEventId();
        mGetBannersBeanEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getHotPostsBean(mGetHotPostsBeanEventId, null, true);
        AirCommunityController.getInstance().getBanners(mGetBannersBeanEventId);
        if (LoginUser.getInstance() != null) {
            // The id for this request is not stored, so no handler in this class acts on its
            // reply.
            AirCommunityController.getInstance().doFollowOfficial(AirApplication.getInstance().getEventId());
        }
        UmengCommunityAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        mGetMoreHotPostsBeanEventId = AirApplication.getInstance().getEventId();
        // The adapter's current id is the cursor for the next page. False marks an append.
        AirCommunityController.getInstance().getHotPostsBean(mGetMoreHotPostsBeanEventId, mAdapter.getCurrentId(), false);
        UmengCommunityAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return AirApplication.getInstance().getString(R.string.top_posts);
    }

    @Override
    void stayAnalytics() {
        UmengCommunityAnalytics.Community_StayFeatured();
    }

    @Override
    AnalyticsEvent getAnalyticsEntryName() {
        return AnalyticsEvent.Community_ClickHotTab;
    }

    @Override
    BasePostsAdapter getAdapter() {
        if (mAdapter == null)
            mAdapter = new HotPostsAdapter(getActivity());
        return mAdapter;
    }

    @Override
    public void scrollToHead() {
        // Before any network refresh, the head position is 1; afterwards it is 0. For example, on
        // the first network result the count is still 0, so the scroll goes to 1. The count then
        // becomes 1, and later results scroll to 0.
        if (mRefreshCount == 0)
            scrollTo(1);
        else
            scrollTo(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetHotPostsBeanEvent(AirCommunityGetHotPostsBeanEvent event) {
        if (event.getEventId() == mGetHotPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                ((HotPostsAdapter) mAdapter).refresh(event.getHotPostsBeans());
            }
            // The footer is updated on both success and failure. The count falls back to 0 when no
            // bean came back.
            mDelegate.updateFooter(event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event, true);
            // Only network-sourced results scroll the list and raise the count. Other result types
            // just update the list and the footer.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                scrollToHead();
                // The count is raised after scrolling, so the first network result still sees 0.
                mRefreshCount++;
            }
        }
        if (event.getEventId() == mGetMoreHotPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                ((HotPostsAdapter) mAdapter).addHotPostsBean(event.getHotPostsBeans());
            }
            mDelegate.updateFooter(event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetBannersBeanEvent(AirCommunityGetBannersBeanEvent event) {
        // Banners are added only for the latest banner request and only when it succeeds.
        if (event.getEventId() == mGetBannersBeanEventId && event.getErrorCode() == 0) {
            ((HotPostsAdapter) mAdapter).addBannersBean(event.getBannersBean());
        }
    }

}
