package com.netease.nimlib.sdk;

/** Stand-in for the NetEase IM SDK (not served, native): hands out the services of the in-process IM server. */
public class NIMClient {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) NimServer.get();
    }
}
