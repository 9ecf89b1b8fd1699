/*
 * Requests a 512x512 magic-ball thumbnail of a photo work, with a fixed view distance and field of
 * view. The result is written as a JPEG named by the work's album MD5 under the photo_magic_ball
 * subfolder.
 */
package com.melsatra.insta360one.model.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;

public class ExportRequest_photo_ball extends ExportRequest {

    public ExportRequest_photo_ball(AirWork work) {
        super(work);
    }

    @Override
    protected int getExportType() {
        return 103;
    }

    @Override
    public String getOutputPath() {
        // This subfolder name matches the one that WorkExportManager.clearPhotoExportCache
        // empties.
        File dirFile = new File(getExportBaseDir(), "photo_magic_ball");
        File outFile = new File(dirFile, SystemUtils.getAlbumFileNameMd5(work) + ".jpg");
        return outFile.getAbsolutePath();
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        request.setHeight(512);
        request.setWidth(512);
        request.setDistance(1044.0);
        request.setFov(100.0);
        request.setMetadata("Model", "OneAndroid.ThumbMagicBall.Photo");
        return request;
    }

}
