package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Notification;

/**
 * The signed-in user's notifications.
 */
public class NotificationData extends ValuesData<Notification> {

    public static final int TYPE = 15;

    public NotificationData(boolean isVisible) {
        super(TYPE, isVisible);
    }
}
