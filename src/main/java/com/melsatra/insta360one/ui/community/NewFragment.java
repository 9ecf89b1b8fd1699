package com.melsatra.insta360one.ui.community;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.AnalyticsEvent;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.event.AirCommunityEvent;
import com.melsatra.insta360one.event.AirCommunityGetNewPostsBeanEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.adapter.post.BasePostsAdapter;
import com.melsatra.insta360one.ui.community.adapter.post.NewPostsAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Community tab of newest posts; paging state comes back from the server as a queue string and a
 * counter.
 */
public class NewFragment extends BaseCommunityFragment {

    public static NewFragment newInstance() {
        NewFragment fragment = new NewFragment();
        return fragment;
    }

    private int mGetNewPostsBeanEventId;
    private int mGetMoreNewPostsBeanEventId;

    private int mRefreshCount = 0;

    /**
     * Sent with every request; they start as 0 and an empty string before any reply.
     */
    private int queueIndex = 0;
    private String queue = "";

    @Override
    void initData() {
        mRefreshLayout.beginRefreshing();
    }

    @Override
    void refreshData() {
        // A null current id restarts paging from the newest post.
        mAdapter.setCurrentId(null);
        mGetNewPostsBeanEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getNewPostsBean(mGetNewPostsBeanEventId, null, queue, queueIndex, true);
        UmengCommunityAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        mGetMoreNewPostsBeanEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getNewPostsBean(mGetMoreNewPostsBeanEventId, mAdapter.getCurrentId(), queue, queueIndex, false);
        UmengCommunityAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return AirApplication.getInstance().getString(R.string.new_str);
    }

    @Override
    void stayAnalytics() {
        UmengCommunityAnalytics.Community_StayNew();
    }

    @Override
    AnalyticsEvent getAnalyticsEntryName() {
        return AnalyticsEvent.Community_ClickNewTab;
    }

    @Override
    BasePostsAdapter getAdapter() {
        if (mAdapter == null)
            mAdapter = new NewPostsAdapter(getActivity());
        return mAdapter;
    }

    @Override
    public void scrollToHead() {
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
        if (event.getEventId() == mGetNewPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                ((NewPostsAdapter) mAdapter).refresh(event.getNewPostsBean());
                if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                    queueIndex++;
                    queue = event.getQueue();
                }
            }
            mDelegate.updateFooter(event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event, true);
            // Unlike the queue update, this runs even when the refresh failed, as long as the
            // result came from the network.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                scrollToHead();
                mRefreshCount++;
            }
        }
        if (event.getEventId() == mGetMoreNewPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                ((NewPostsAdapter) mAdapter).addNewPostsBean(event.getNewPostsBean());
                queue = event.getQueue();
            }
            mDelegate.updateFooter(event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event, false);
        }
    }

}
