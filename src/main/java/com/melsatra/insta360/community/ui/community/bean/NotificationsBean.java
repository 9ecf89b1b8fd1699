/*
 * Converts user notices, from an API result or from notifications stored in Realm, into
 * Notification objects in their given order. Alongside the list it keeps the create time of the
 * last entry, using -1 as the marker for an empty source.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.model.api.airresult.ListUserNoticeResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAction;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class NotificationsBean {

    private List<Notification> mNotifications = new ArrayList<>();
    /**
     * Create time of the final entry; for example, notices created at 100, 200 and 300 give 300,
     * and no entries give -1.
     */
    private long mLastTime;

    public NotificationsBean(ListUserNoticeResultData data) {
        for (ApiAction action : data.notices) {
            Notification notification = new Notification(action);
            mNotifications.add(notification);
        }
        if (data.notices.size() == 0)
            mLastTime = -1;
        else
            mLastTime = data.notices.get(data.notices.size() - 1).create_time;
    }

    public NotificationsBean(RealmList<DBNotification> dbNotifications) {
        for (DBNotification dbNotification : dbNotifications) {
            Notification notification = new Notification(dbNotification);
            mNotifications.add(notification);
        }

        // Checked before get(size - 1), which would fail on an empty list.
        if (dbNotifications.size() == 0) {
            mLastTime = -1;
        } else {
            mLastTime = dbNotifications.get(dbNotifications.size() - 1).realmGet$createTime();
        }
    }

    public List<Notification> getNotifications() {
        return mNotifications;
    }

    public long getLastTime() {
        return mLastTime;
    }
}
