/*
 * Lists the user's notifications with pull-to-refresh and paging, handing list mechanics to a
 * BaseCommunityDelegate. Refresh and load-more each send their own request through the community
 * controller and keep separate event ids. The reply on the event bus is routed by which id it
 * carries. A refresh replaces the adapter's items, while a load-more appends to them. In both
 * cases the footer is updated afterwards. Lifecycle calls are forwarded to the delegate, and the
 * adapter is unregistered on destroy.
 */
package com.melsatra.insta360one.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunityGetUserNoticeListBeanEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360one.ui.community.adapter.BaseCommunityAdapter;
import com.melsatra.insta360one.ui.community.adapter.NotificationAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_user_notification)
public class NotificationActivity extends BaseActivity {

    @Bind(R.id.user_notification_refresh)
    BGARefreshLayout mRefreshLayout;
    @Bind(R.id.user_notification_list)
    RecyclerView mRecyclerView;

    /**
     * The delegate owns the RecyclerView and refresh layout. It calls back here whenever fresh or
     * additional data is needed.
     */
    private BaseCommunityDelegate mDelegate;
    private NotificationAdapter mAdapter;
    /**
     * Keeping two ids lets a late refresh reply and a late load-more reply each reach the right
     * branch.
     */
    private int mGetNewUserNoticeListEventId;
    private int mGetMoreUserNoticeListEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new NotificationAdapter(this);
        mAdapter.setFooterBackgroundColor(getResources().getColor(R.color.white));
        mDelegate = new BaseCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter,
                new BaseCommunityDelegate.IOnNeedDataListener() {
                    @Override
                    public void onRefreshData() {
                        // Resetting the last time to -1 before reading it back means a refresh
                        // always asks from the newest end, with the flag set to true.
                        mAdapter.setLastTime(-1L);
                        mGetNewUserNoticeListEventId = AirApplication.getInstance().getEventId();
                        AirCommunityController.getInstance().getUserNoticeList(mGetNewUserNoticeListEventId, mAdapter.getLastTime(), true);
                    }

                    @Override
                    public void onLoadMoreData() {
                        // Load-more passes the adapter's current last time as the paging cursor,
                        // with the flag set to false.
                        mGetMoreUserNoticeListEventId = AirApplication.getInstance().getEventId();
                        AirCommunityController.getInstance().getUserNoticeList(mGetMoreUserNoticeListEventId, mAdapter.getLastTime(), false);
                    }
                });

        // Shows the refreshing state as soon as the screen opens, so the list starts out in a
        // loading state.
        mRefreshLayout.beginRefreshing();

        mAdapter.setOnClickCommunityBaseItemListener(new BaseCommunityAdapter.IOnClickBaseCommunityAdapterItemListener() {
            @Override
            public void onEmptyViewClickListener() {
                // Tapping the empty view starts the same refresh as pulling down.
                mRefreshLayout.beginRefreshing();
            }
        });
    }

    @OnClick(R.id.user_notification_header_bar)
    public void onClickHeaderBar() {
        // Scrolls the list back to position 0 when the header bar is tapped.
        mDelegate.scrollTo(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        // The adapter is unregistered before the base class's onDestroy runs.
        mAdapter.unregister();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserNoticeListBeanEvent(AirCommunityGetUserNoticeListBeanEvent event) {
        // Only the reply to the latest refresh request is handled here. On an error the adapter
        // keeps its previous items.
        if (event.getEventId() == mGetNewUserNoticeListEventId) {
            if (event.getErrorCode() == 0) {
                mAdapter.refresh(event.getNotificationsBean());
            }
            // The footer is updated even on an error, with a count of 0 when no bean came back.
            // The final true marks this as a refresh reply.
            mDelegate.updateFooter(event.getNotificationsBean() != null ? event.getNotificationsBean().getNotifications().size() : 0, event, true);
        }

        // Only the reply to the latest load-more request is handled here. Successful pages are
        // appended rather than replacing the list.
        if (event.getEventId() == mGetMoreUserNoticeListEventId) {
            if (event.getErrorCode() == 0) {
                mAdapter.addItems(event.getNotificationsBean());
            }
            // Same footer update as for a refresh, but false marks it as a load-more reply.
            mDelegate.updateFooter(event.getNotificationsBean() != null ? event.getNotificationsBean().getNotifications().size() : 0, event, false);
        }

    }
}
