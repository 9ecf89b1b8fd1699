/*
 * Wraps notices from the network or from Realm-cached DBNotification rows as Notification objects
 * in the same order, and records the create time of the last notice, or -1 when there are none.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.ListUserNoticeResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiAction;
import com.melsatra.insta360one.ui.community.bean.dbstruct.DBNotification;
import com.melsatra.insta360one.ui.community.bean.struct.Notification;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class NotificationsBean {

    private List<Notification> mNotifications = new ArrayList<>();
    private long mLastTime;

    public NotificationsBean(ListUserNoticeResultData resultData) {
        for (ApiAction apiAction : resultData.notices) {
            Notification notification = new Notification(apiAction);
            mNotifications.add(notification);
        }
        // -1 marks an empty page; otherwise the last notice's create_time is kept, e.g. notices
        // with times 500, 400, 300 give 300.
        if (resultData.notices.size() == 0) {
            mLastTime = -1;
        } else {
            mLastTime = resultData.notices.get(resultData.notices.size() - 1).create_time;
        }
    }

    public NotificationsBean(RealmList<DBNotification> dbNotifications) {
        for (DBNotification dbNotification : dbNotifications) {
            Notification notification = new Notification(dbNotification);
            mNotifications.add(notification);
        }
        // Same rule as the network constructor, read from the last cached row's createTime.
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
