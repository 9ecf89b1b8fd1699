/*
 * Immutable holder of one paging position. A null after means no position, and FbUtil then leaves
 * out the after parameter.
 */
package com.melsatra.insta360.model.thirdparty.facebook;

/**
 * Facebook - the paging cursor of a list; the next request asks for what comes after it.
 */
public class Cursors {

    private final String after;

    public Cursors(String after) {
        this.after = after;
    }

    public String getAfter() {
        return after;
    }
}
