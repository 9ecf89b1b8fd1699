/*
 * Mutable bean with one url field, null until set, for the action part of a web link message.
 */
package com.melsatra.insta360.nim.custom.bean;

/**
 * The page a web link message opens.
 */
public class WebviewActionData {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
