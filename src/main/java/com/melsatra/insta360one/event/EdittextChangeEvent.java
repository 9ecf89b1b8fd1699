/*
 * Stateless event outside the BaseEvent hierarchy, so it carries no id and no error code.
 */
package com.melsatra.insta360one.event;

/**
 * 输入框变动事件
 */
public class EdittextChangeEvent {
    public EdittextChangeEvent() {
    }
}
