package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Stand-in for the NetEase IM SDK (not served, native): an event listener. */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
