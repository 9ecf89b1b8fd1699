package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK 4.x (not served): the parts of one post. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
