/*
 * Lists notifications with one trailing row that is the footer or the empty view, and keeps each
 * notification's user details current through EventBus. A successful user-update event for a user
 * shown in the list triggers a get-user request under a new event id, which is kept in a pending
 * list. The matching reply copies that user's id, name, avatar and follow state into every
 * notification for the user and rebinds those rows. The constructor registers this adapter on the
 * default bus, so its owner must call unregister when finished with it.
 */
package com.melsatra.insta360one.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melsatra.insta360one.event.AirCommunityGetUserEvent;
import com.melsatra.insta360one.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.bean.NotificationsBean;
import com.melsatra.insta360one.ui.community.bean.struct.Notification;
import com.melsatra.insta360one.ui.community.bean.struct.User;
import com.melsatra.insta360one.ui.community.view.NotificationView;
import com.melsatra.insta360one.ui.community.viewholder.NotificationViewHolder;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationAdapter extends BaseCommunityAdapter {

    private static final Logger sLogger = Logger.getLogger(NotificationAdapter.class);
    /**
     * The value 1 differs from the base footer and empty types, 10001 and 10002.
     */
    private final int TYPE_NOTIFICATION = 1;
    private List<Notification> mData;
    /**
     * This time cursor starts at construction time and then takes the last time from each loaded
     * page.
     */
    private long mLastTime;
    /**
     * These are the ids of get-user requests still waiting for a reply. Each id is removed when
     * its reply arrives.
     */
    private List<Integer> mGetUserEventIdList;

    public NotificationAdapter(Context context) {
        super(context);
        mLastTime = System.currentTimeMillis();
        mGetUserEventIdList = new ArrayList<>();
        mData = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getItemViewType(int position) {
        // The row right after the last notification is the extra row. Example: with 5
        // notifications, rows 0 to 4 are notifications and row 5 is the footer; with none, row 0
        // is the empty view.
        if (position == mData.size()) {
            return mData.size() == 0 ? TYPE_EMPTY : TYPE_FOOTER;
        } else {
            return TYPE_NOTIFICATION;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = super.onCreateViewHolder(parent, viewType);
        if (vh == null) {
            switch (viewType) {
                case TYPE_NOTIFICATION:
                    NotificationView itemNotificationView = new NotificationView(mContext);
                    vh = new NotificationViewHolder(itemNotificationView);
                    break;
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        switch (getItemViewType(position)) {
            case TYPE_NOTIFICATION:
                // Notification rows redraw on every bind, including the footer and empty payload
                // rebinds the base sends to all positions.
                Notification notification = mData.get(position);
                NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
                viewHolder.mNotificationView.setNotification(notification);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer or empty row.
        return mData.size() + 1;
    }

    public Notification getNotification(int position) {
        // Returns null for the extra row, so callers can pass any position.
        return getItemViewType(position) == TYPE_NOTIFICATION ? mData.get(position) : null;
    }

    /**
     * refresh clears the list and reuses addItems, so it also updates the last time and notifies
     * the list.
     */
    public void refresh(NotificationsBean notifications) {
        mData.clear();
        addItems(notifications);
    }

    public void addItems(NotificationsBean notifications) {
        mData.addAll(notifications.getNotifications());
        mLastTime = notifications.getLastTime();
        notifyDataSetChanged();
    }

    public long getLastTime() {
        return mLastTime;
    }

    public void setLastTime(long mLastTime) {
        this.mLastTime = mLastTime;
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        int height = SystemUtils.getApplicationSize((Activity) mContext)[1] - SystemUtils.dp2px(56.0F);
        return height;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (0 == event.getErrorCode()) {
            for (int i = 0; i < mData.size(); i++) {
                Notification notification = getNotification(i);
                if (notification != null && notification.getUser() != null && notification.getUser().getUserId() == event.getUserId()) {
                    int eventId = AirApplication.getInstance().getEventId();
                    mGetUserEventIdList.add(eventId);
                    AirCommunityController.getInstance().getUser(eventId, notification.getUser().getUserId());
                    // Only one request is sent per update, even when the user appears in several
                    // notifications, because the reply handler updates all of them.
                    return;
                }
            }

        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserEvent(AirCommunityGetUserEvent event) {
        if (mGetUserEventIdList.contains(event.getEventId())) {
            // The cast to Integer makes remove drop the matching value. remove(int) would instead
            // remove by list position.
            mGetUserEventIdList.remove((Integer) event.getEventId());
            if (event.getErrorCode() == 0) {
                for (int i = 0; i < mData.size(); i++) {

                    Notification notification = getNotification(i);
                    User user = event.getUser();
                    if (notification != null && notification.getUser() != null && notification.getUser().getUserId() == user.getUserId()) {
                        notification.getUser().setUserId(user.getUserId());
                        notification.getUser().setUsername(user.getUsername());
                        notification.getUser().setAvatarUrl(user.getAvatarUrl());
                        notification.getUser().setFollowState(user.getFollowState());
                        // Only the changed rows are rebound, each one as soon as it is updated.
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }
}
