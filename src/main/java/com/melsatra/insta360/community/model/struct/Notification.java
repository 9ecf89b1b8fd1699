/*
 * View object for a notice. Both constructors end in the cache form: an API answer is first turned
 * into a DBNotification and then read through its accessors, so one mapping serves both sources.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.model.api.airresult.struct.ApiAction;

import lombok.Data;

/**
 * One notice of the messages screen: a follow, a like or a comment by user. The API answer goes
 * through DBNotification's constructor, which reads each action's payload.
 */
@Data
public class Notification {

    private int id;
    private String action;
    private User user;
    private String postId;
    private String postCover;
    private int commentId;
    private String commentContent;
    private long createTime;

    public Notification(ApiAction apiAction) {
        // The DBNotification made here parses the action's payload; this class then copies from
        // it.
        this(new DBNotification(apiAction));
    }

    public Notification(DBNotification dbNotification) {
        id = dbNotification.realmGet$id();
        action = dbNotification.realmGet$action();
        // user stays null when the notice has no linked user; the other fields are copied as
        // stored.
        if (dbNotification.realmGet$dbUser() != null) {
            user = new User(dbNotification.realmGet$dbUser());
        }
        postId = dbNotification.realmGet$postId();
        postCover = dbNotification.realmGet$cover();
        commentId = dbNotification.realmGet$commentId();
        commentContent = dbNotification.realmGet$commentContent();
        createTime = dbNotification.realmGet$createTime();
    }
}
