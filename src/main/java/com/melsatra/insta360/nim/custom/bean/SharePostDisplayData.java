/*
 * Mutable bean for the display part of a shared-post message, holding a title and a cover string,
 * both null until set.
 */
package com.melsatra.insta360.nim.custom.bean;

/**
 * How a shared post shows in a chat.
 */
public class SharePostDisplayData {
    private String title;
    private String cover;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
