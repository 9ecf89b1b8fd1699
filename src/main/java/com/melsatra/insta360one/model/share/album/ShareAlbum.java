/*
 * Share payload that adds a list of AlbumWork entries and an integer bgm to BaseShare.
 */
package com.melsatra.insta360one.model.share.album;

import com.melsatra.insta360one.model.share.BaseShare;

import java.util.List;

public class ShareAlbum extends BaseShare {

    public List<AlbumWork> works;
    public int bgm;

}
