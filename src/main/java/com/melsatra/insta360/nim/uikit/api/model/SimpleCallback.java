/*
 * Single callback that reports success, a typed result and an integer code.
 */
package com.melsatra.insta360.nim.uikit.api.model;

/**
 * 用户自定义回调
 */
public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
