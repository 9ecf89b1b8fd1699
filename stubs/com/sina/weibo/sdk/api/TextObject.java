package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK 4.x (not served): a post's text. */
public class TextObject {
    public String text;
}
