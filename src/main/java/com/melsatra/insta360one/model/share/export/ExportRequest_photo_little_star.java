/*
 * Requests a 512x512 little-star thumbnail of a photo work at a 135-degree field of view, without
 * setting a distance. The result is written as a JPEG named by the work's album MD5 under
 * photo_little_star.
 */
package com.melsatra.insta360one.model.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;

public class ExportRequest_photo_little_star extends ExportRequest {

    public ExportRequest_photo_little_star(AirWork work) {
        super(work);
    }

    @Override
    protected int getExportType() {
        return 101;
    }

    @Override
    public String getOutputPath() {
        // This subfolder name is one of those emptied by clearPhotoExportCache.
        File dirFile = new File(getExportBaseDir(), "photo_little_star");
        File outFile = new File(dirFile, SystemUtils.getAlbumFileNameMd5(work) + ".jpg");
        return outFile.getAbsolutePath();
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        request.setHeight(512);
        request.setWidth(512);
        request.setFov(135.0);
        request.setMetadata("Model", "OneAndroid.ThumbLittleStar.Photo");
        return request;
    }

}
