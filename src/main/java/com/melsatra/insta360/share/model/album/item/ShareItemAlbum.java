/*
 * Adds no fields or behaviour to ShareItem. The album item classes extend it and pass their
 * AirWork straight through.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.model.ShareItem;

public abstract class ShareItemAlbum extends ShareItem {

    public ShareItemAlbum(AirWork airWork) {
        super(airWork);
    }
}
