/*
 * Immutable pair of a reaction type and the reacting user's name, as read by FbUtil.getReactions,
 * where a missing field arrives as an empty string.
 */
package com.melsatra.insta360.model.thirdparty.facebook;

/**
 * Facebook - a reaction to a live video: its type (LIKE, LOVE, WOW, HAHA, SAD, ANGRY) and who
 * reacted.
 */
public class Reaction {

    private final String type;
    private final String name;

    public Reaction(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
