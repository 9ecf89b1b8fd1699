/*
 * Lists the message-module analytics events. Each constant carries an event id string that
 * UmengAnalytics passes to Umeng, and every id here equals its constant's name. Renaming a
 * constant therefore does not change the reported id unless the string is edited too.
 */
package com.melsatra.insta360.message.analytics;

public enum MessageAnalyticsEvent {

    Click_Notification("Click_Notification"),
    Message_EnterPrivateMessageListTab("Message_EnterPrivateMessageListTab"),
    Message_PrivateMessageListDelete("Message_PrivateMessageListDelete"),
    Message_EnterPrivateMessage("Message_EnterPrivateMessage"),
    Message_EnterPrivateMessageMore("Message_EnterPrivateMessageMore"),
    Message_EnterProfilepage("Message_EnterProfilepage"),
    Message_PrivateMessageBlock("Message_PrivateMessageBlock"),
    Message_PrivateMessageUnblock("Message_PrivateMessageUnblock"),
    Message_PrivateMessageDeleteChat("Message_PrivateMessageDeleteChat"),
    Message_PrivateMessageSend("Message_PrivateMessageSend"),
    Message_EnterOfficalPrivateMessage("Message_EnterOfficalPrivateMessage"),
    Message_ClickOfficalMessage("Message_ClickOfficalMessage");

    private String eventId;

    MessageAnalyticsEvent(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns the stored id, not name().
     */
    public String getEventId() {
        return this.eventId;
    }

}
