package com.netease.nimlib.sdk;

/** Stand-in for the NetEase IM SDK (not served, native): a request whose result goes to a callback. */
public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);

    boolean abort();
}
