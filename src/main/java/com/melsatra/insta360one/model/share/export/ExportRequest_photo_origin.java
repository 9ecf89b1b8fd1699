/*
 * Requests a full panorama photo export at 1440x720 and quality 100, written as a JPEG under
 * photo_origin.
 */
package com.melsatra.insta360one.model.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.share.ShareUtils;

import java.io.File;

public class ExportRequest_photo_origin extends ExportRequest {

    public ExportRequest_photo_origin(AirWork work) {
        super(work);
    }

    @Override
    protected int getExportType() {
        return 100;
    }

    @Override
    public String getOutputPath() {
        File dirFile = new File(getExportBaseDir(), "photo_origin");
        // The file name comes from the work's name through getFileMd5Key, not from the album MD5
        // that the thumbnail requests use.
        File outFile = new File(dirFile, ShareUtils.getFileMd5Key(work.getName(), "") + ".jpg");
        return outFile.getAbsolutePath();
    }

    private int getSharePhotoQuality() {
        return 100;
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        request.setQuality(getSharePhotoQuality());
        request.setHeight(720);
        // The width is twice the height, giving a 2:1 panorama.
        request.setWidth(1440);
        request.setMetadata("Model", "OneAndroid.Panorama.Photo");
        return request;
    }

}
