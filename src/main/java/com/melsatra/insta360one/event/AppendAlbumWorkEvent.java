/*
 * Stateless event; unlike the BaseEvent subclasses, it has no id and no error code.
 */
package com.melsatra.insta360one.event;

/**
 * 往相册里面添加新的作品
 */
public class AppendAlbumWorkEvent {
    public AppendAlbumWorkEvent() {
    }
}
