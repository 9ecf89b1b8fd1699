package com.melsatra.insta360.nim.uikit.api;

/**
 * UI Kit初始化完成的状态监听
 */
public interface UIKitInitStateListener {

    /**
     * 初始化资源已完成
     */
    void onFinish();
}
