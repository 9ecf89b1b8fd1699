/*
 * Carries a NotificationsBean with the int code given to the AirCommunityEvent constructor.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.NotificationsBean;

public class AirCommunityGetUserNoticeListBeanEvent extends AirCommunityEvent {

    /**
     * Null from construction until setNotificationsBean runs, so receivers must handle that case.
     */
    private NotificationsBean mNotificationsBean;

    public AirCommunityGetUserNoticeListBeanEvent(int code) {
        super(code);
    }

    public NotificationsBean getNotificationsBean() {
        return mNotificationsBean;
    }

    public void setNotificationsBean(NotificationsBean notificationsBean) {
        mNotificationsBean = notificationsBean;
    }
}
