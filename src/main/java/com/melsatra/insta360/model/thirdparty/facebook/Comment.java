package com.melsatra.insta360.model.thirdparty.facebook;

/**
 * Facebook - a comment on a live video: who wrote it and what.
 */
public class Comment {

    private final String userName;
    private final String message;

    public Comment(String userName, String message) {
        this.userName = userName;
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }
}
