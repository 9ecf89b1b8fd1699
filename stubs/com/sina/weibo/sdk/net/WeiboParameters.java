package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Sina Weibo SDK 4.x (not served): the form fields of one request. */
public class WeiboParameters {
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

    /**
     * The app key is ignored in this stub, while the Weibo SDK's class keeps it.
     */
    public WeiboParameters(String appKey) {
    }

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void put(String key, int value) {
        mParams.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        mParams.put(key, String.valueOf(value));
    }

    public boolean containsKey(String key) {
        return mParams.containsKey(key);
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
