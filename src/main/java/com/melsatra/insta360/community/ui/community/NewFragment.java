/*
 * Drives the newest-posts community tab. newInstance seeds the adapter with empty, post and footer
 * sections, and the refresh and load-more hooks request posts from AirCommunityController, each
 * under a fresh event id. Replies arrive on the main thread in the EventBus subscriber, which
 * matches the event id to decide whether to replace or append posts. The subscriber then updates
 * the last-id cursor and the queue, and stops the spinner for network results. Both request kinds
 * share the queue string and index, so each request sends whatever the latest successful reply
 * left there.
 */
package com.melsatra.insta360.community.ui.community;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetNewPostsBeanEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Community tab of newest posts; paging state comes back from the server as a queue string and a
 * counter.
 */
public class NewFragment extends BaseCommunityFragment {

    public static NewFragment newInstance() {
        NewFragment fragment = new NewFragment();
        AdapterData adapterData = new AdapterData();
        // The empty view's height is the default empty height less 56 dp.
        adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56.0F)));
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        // The footer starts hidden, and onDataChanged shows it once the post section holds data.
        adapterData.addAtLast("footer", new FooterData(false));
        fragment.mAdapterData = adapterData;
        return fragment;
    }

    /**
     * Each reply is handled only when its id equals one of these; events with any other id are
     * ignored.
     */
    private int mGetNewPostsBeanEventId;
    private int mGetMoreNewPostsBeanEventId;

    /**
     * Counts network replies to refresh calls, whether they succeeded or failed; scrollToHead
     * reads it.
     */
    private int mRefreshCount = 0;

    /**
     * Sent with every request; they start as 0 and an empty string before any reply.
     */
    private int queueIndex = 0;
    private String queue = "";

    @Override
    void initCommunityData() {
        mRefreshLayout.beginRefreshing();
    }

    @Override
    void refreshData() {
        // A null current id restarts paging from the newest post.
        mAdapterData.setCurrentId(null);
        mGetNewPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // The last id is null here so the listing restarts, while the queue and index from earlier
        // replies are still sent; the flag is true here and false in loadMoreData.
        AirCommunityController.getInstance().getNewPostsBean(mGetNewPostsBeanEventId, null, queue, queueIndex, true);
        UmengCommunityAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        mGetMoreNewPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // The cursor is the last id stored by the previous successful reply, or null if only
        // refreshData has set it so far.
        AirCommunityController.getInstance().getNewPostsBean(mGetMoreNewPostsBeanEventId, mAdapterData.getCurrentId(), queue, queueIndex, false);
        UmengCommunityAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.new_str);
    }

    @Override
    void stayAnalytics() {
        UmengCommunityAnalytics.Community_StayNew();
    }

    @Override
    String onFragmentStayEventName() {
        return AnalyticsEvent.Community_StayNew.getEventId();
    }

    @Override
    AnalyticsEvent getAnalyticsEntryName() {
        return AnalyticsEvent.Community_ClickNewTab;
    }

    @Override
    public void scrollToHead() {
        // The counter is incremented after this call, so the first network refresh reply scrolls
        // to position 1 and every later one to 0.
        if (mRefreshCount == 0)
            scrollTo(1);
        else
            scrollTo(0);
    }

    /**
     * On a successful network refresh the index advances and the queue is replaced; cached results
     * change neither. A successful load-more replaces only the queue. Failures keep both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetNewPostsBeanEvent(AirCommunityGetNewPostsBeanEvent event) {
        // Size falls back to 0 when the reply carries no bean, so the footer status still gets a
        // count after a failure.
        int size = event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0;
        if (event.getEventId() == mGetNewPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setPostData(mAdapter, "post", event.getNewPostsBean().getPosts());
                mAdapterData.setCurrentId(event.getNewPostsBean().getLastId());
                if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                    // For example, the first network refresh sends index 0 with an empty queue;
                    // its reply raises the index to 1 and stores the new queue, so the next
                    // refresh sends 1 with that queue.
                    queueIndex++;
                    queue = event.getQueue();
                }
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
            }
            AdapterUtils.setFooterStatus(mAdapter, size, event, true);
            // Unlike the queue update, this runs even when the refresh failed, as long as the
            // result came from the network.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
                scrollToHead();
                mRefreshCount++;
            }
            // Runs for every reply that matches the refresh id, whether cached, failed or from the
            // network.
            onDataChanged(event.getErrorCode());
        }
        if (event.getEventId() == mGetMoreNewPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addPostData(mAdapter, "post", event.getNewPostsBean().getPosts());
                mAdapterData.setCurrentId(event.getNewPostsBean().getLastId());
                // The index is left alone here, so only refreshes advance it.
                queue = event.getQueue();
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
            }
            AdapterUtils.setFooterStatus(mAdapter, size, event, false);
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Override
    void onDataChanged(int errorCode) {
        // The footer and the empty view are always set to opposite states, and the error code is
        // passed on so the empty view can reflect a failure.
        boolean isFooterVisible = !AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", isFooterVisible, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(!isFooterVisible, mAdapter, errorCode);
    }
}
