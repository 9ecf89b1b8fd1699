/*
 * Common fields for a shared entry (source, id, title, album work, selection flag, GPS) and its
 * two type strings.
 */
package com.melsatra.insta360one.model.share;

import com.melsatra.insta360one.model.manager.model.GpsInfo;
import com.melsatra.insta360one.model.share.album.AlbumWork;

public abstract class BaseShare {

    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_POST = "post";

    public String share_source;
    public String id;
    public String title;
    public AlbumWork work;
    public boolean select;
    public GpsInfo gps;

    /**
     * Returns null at this level, so callers must accept null unless a subclass overrides it.
     */
    public String getType() {
        return null;
    }

}
