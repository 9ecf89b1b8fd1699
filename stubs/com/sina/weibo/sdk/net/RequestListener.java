package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the Sina Weibo SDK 4.x (not served): a request's answer or error. */
public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
