/*
 * Sets up a square 512x512 little-star thumbnail export with FOV 135, quality 100 and mode 101.
 * The output goes into its own cache folder and is named by the album MD5.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;

import java.io.File;

public class ShareItemAlbumThumbnailLittleStar extends ShareItemAlbum {

    public ShareItemAlbumThumbnailLittleStar(AirWork airWork) {
        super(airWork);
        mHeight = 512;
        mWidth = 512;
        mFov = 135;
        mQuality = 100;
        mModel = "OneAndroid.ThumbLittleStar.Photo";
        mImageModeType = 101;
        mTargetPath = AirFileManager.getInstance().getShareExportCacheFolder() + "album_thumbnail_little_star/" + ShareAlbumUtils.getAlbumFileNameMd5(mAirWork) + ".jpg";
        // Export is needed only when no cached file exists at that path.
        mNeedExport = !new File(mTargetPath).exists();
    }
}
