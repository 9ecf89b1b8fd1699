/*
 * Stateless event outside BaseEvent, so it has no id and no error code.
 */
package com.melsatra.insta360one.event;

/**
 * 删除相册中某一个item事件
 */
public class AlbumItemChangeEvent {
    public AlbumItemChangeEvent() {

    }
}
