/*
 * Sets up a full panorama JPEG export of an AirWork into the album_origin cache folder at quality
 * 95 and mode 100.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.util.ShareSystemUtils;

import java.io.File;

public class ShareItemAlbumOrigin extends ShareItemAlbum {

    public ShareItemAlbumOrigin(AirWork airWork) {
        super(airWork);
        // Height is passed through convertToFourMultipleSize, and the width is twice that height,
        // giving a 2:1 panorama.
        mHeight = ShareSystemUtils.convertToFourMultipleSize(airWork.getHeight());
        mWidth = mHeight * 2;
        mQuality = 95;
        mModel = "OneAndroid.Panorama.Photo";
        mImageModeType = 100;
        mTargetPath = AirFileManager.getInstance().getShareExportCacheFolder() + "album_origin/" + ShareAlbumUtils.getAlbumFileNameMd5(mAirWork) + ".jpg";
        // Export is skipped when the file already exists. Because the name is the MD5 key, a
        // changed logo or source gives a new path, and the item is exported again.
        mNeedExport = !new File(mTargetPath).exists();
    }
}
