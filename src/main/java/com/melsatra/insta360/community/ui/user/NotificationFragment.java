/*
 * Shows the user's notifications in a pull-to-refresh list with paging. The list is built lazily
 * by init(), which runs from onViewCreated when the isInit argument is true, or later when the
 * owner calls it. The adapter data holds three named sections: "empty", "notification" and
 * "footer". BaseCommunityDelegate turns refresh and load-more into callbacks that request pages
 * from AirCommunityController, each under a fresh event id. Responses arrive as
 * AirCommunityGetUserNoticeListBeanEvent on the main thread. Each is matched to the refresh or
 * load-more id, replaces or appends items, updates the footer and the time cursor, and then
 * switches between the footer and the empty view.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserNoticeListBeanEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.NotificationData;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationFragment extends FrameworksFragment {

    BGARefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    private BaseCommunityDelegate mDelegate;
    private AdapterData mAdapterData;
    private BaseCommunityAdapter mAdapter;
    /**
     * The two ids are kept apart so a response can be told apart as a full refresh (replace) or a
     * next page (append).
     */
    private int mGetNewUserNoticeListEventId;
    private int mGetMoreUserNoticeListEventId;
    private static final String INIT_KEY = "isInit";
    /**
     * Prevents init() from building the adapter and delegate more than once for the same view.
     */
    private boolean mIsInit;

    /**
     * Pass true to load the list as soon as the view exists. Pass false to defer loading until
     * init() is called, for example when the tab is shown.
     */
    public static NotificationFragment newInstance(boolean isInit) {
        NotificationFragment fragment = new NotificationFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(INIT_KEY, isInit);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_user_notification, null);

        mRefreshLayout = (BGARefreshLayout) contentView.findViewById(R.id.user_notification_refresh);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.user_notification_list);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every view creation, so a recreated view gets its own adapter and delegate
        // bound to the new RecyclerView and refresh layout.
        mIsInit = false;
        if(getArguments() != null){
            if (getArguments().getBoolean(INIT_KEY)) {
                // Records entry to the tab together with the current unread notification count,
                // before loading starts.
                UmengCommunityAnalytics.Message_EnterNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount(), false);
                init();
            }
        }
    }

    public void init() {
        if (!mIsInit) {
            mAdapterData = new AdapterData();
            // Sections are added in display order: empty placeholder, notification items, then
            // footer. Later code finds them by these keys.
            mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()));
            mAdapterData.addAtLast("notification", new NotificationData(true));
            mAdapterData.addAtLast("footer", new FooterData(false, getResources().getColor(R.color.white)));

            mAdapter = new BaseCommunityAdapter(getActivity(), "NotificationList");
            mAdapter.setData(mAdapterData);

            // The delegate owns the refresh and load-more gestures and reports them through this
            // listener. The listener only issues requests; the results are handled in the event
            // subscriber.
            mDelegate = new BaseCommunityDelegate((FrameworksActivity) getActivity(), mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
                @Override
                public void onRefreshData() {
                    // 获取消息列
                    mGetNewUserNoticeListEventId = FrameworksApplication.getInstance().getEventId();
                    // A refresh passes -1L and true instead of the stored feed time, so it does
                    // not depend on the cursor kept from earlier pages.
                    AirCommunityController.getInstance().getUserNoticeList(mGetNewUserNoticeListEventId, -1L, true);
                }

                @Override
                public void onLoadMoreData() {
                    // 获取消息列
                    mGetMoreUserNoticeListEventId = FrameworksApplication.getInstance().getEventId();
                    // Load-more continues from the lastTime saved from the previous response.
                    AirCommunityController.getInstance().getUserNoticeList(mGetMoreUserNoticeListEventId, mAdapterData.getCurrentFeedTime(), false);
                }

                @Override
                public void onItemDeleted() {
                    // A deletion is treated as a successful change (error code 0), so removing the
                    // last item switches to the empty view.
                    onDataChanged(0);
                }
            });
            // Starts refreshing in code, so the first page arrives through the same path as a user
            // pull.
            mRefreshLayout.beginRefreshing();
            // Set only after everything is built, so init() is skipped from then on.
            mIsInit = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delegate stays null until init() runs, so a deferred fragment skips these lifecycle
        // calls.
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mDelegate != null) {
            mDelegate.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // Null if init() never ran.
            mAdapter.unregister();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserNoticeListBeanEvent(AirCommunityGetUserNoticeListBeanEvent event) {
        // Refresh response: on success the notification section is replaced. The footer gets the
        // item count, which is 0 when the bean or its list is missing. The cursor moves to the
        // response's lastTime.
        if (event.getEventId() == mGetNewUserNoticeListEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setNotificationData(mAdapter, "notification", event.getNotificationsBean().getNotifications());
                AdapterUtils.setFooterStatus(mAdapter, (event.getNotificationsBean() != null && event.getNotificationsBean().getNotifications() != null ? event.getNotificationsBean().getNotifications().size() : 0), event, true);
                mAdapterData.setCurrentFeedTime(event.getNotificationsBean().getLastTime());
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, (event.getNotificationsBean() != null && event.getNotificationsBean().getNotifications() != null ? event.getNotificationsBean().getNotifications().size() : 0), event, true);
            }
            // Only NETWORK-type results stop the refreshing indicator. Results of any other type
            // leave it as it is.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs on both success and failure, so a failed first load with no items shows the
            // empty view with that error code.
            onDataChanged(event.getErrorCode());
        }
        // This is a separate if, not else-if. Each response is still compared against the
        // load-more id after the refresh check.
        if (event.getEventId() == mGetMoreUserNoticeListEventId) {
            if (event.getErrorCode() == 0) {
                // Load-more appends instead of replacing, and passes false so the footer treats
                // the response as a further page.
                AdapterUtils.addNotificationData(mAdapter, "notification", event.getNotificationsBean().getNotifications());
                AdapterUtils.setFooterStatus(mAdapter, (event.getNotificationsBean() != null ? event.getNotificationsBean().getNotifications().size() : 0), event, false);
                mAdapterData.setCurrentFeedTime(event.getNotificationsBean().getLastTime());
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, (event.getNotificationsBean() != null ? event.getNotificationsBean().getNotifications().size() : 0), event, false);
            }
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * Keeps the footer and the empty view mutually exclusive. With no notifications the footer is
     * hidden and the empty section is shown using errorCode. With any items the footer shows and
     * the empty view is cleared.
     */
    private void onDataChanged(int errorCode) {
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "notification");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }
}
