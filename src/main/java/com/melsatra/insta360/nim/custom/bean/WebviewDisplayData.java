/*
 * Mutable bean for the display part of a web link message, holding a title and a description, both
 * null until set.
 */
package com.melsatra.insta360.nim.custom.bean;

/**
 * How a web link shows in a chat.
 */
public class WebviewDisplayData {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
