/*
 * Sets up a square 512x512 magic-ball thumbnail export with distance 1044, FOV 100, quality 100
 * and mode 103, cached under its own folder by the album MD5 name.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;

import java.io.File;

public class ShareItemAlbumThumbnailMagicBall extends ShareItemAlbum {

    public ShareItemAlbumThumbnailMagicBall(AirWork airWork) {
        super(airWork);
        mHeight = 512;
        mWidth = 512;
        mDistance = 1044;
        mFov = 100;
        mQuality = 100;
        mModel = "OneAndroid.ThumbMagicBall.Photo";
        mImageModeType = 103;
        mTargetPath = AirFileManager.getInstance().getShareExportCacheFolder() + "album_thumbnail_magic_ball/" + ShareAlbumUtils.getAlbumFileNameMd5(mAirWork) + ".jpg";
        // A thumbnail already on disk at this path is reused and not exported again.
        mNeedExport = !new File(mTargetPath).exists();
    }
}
