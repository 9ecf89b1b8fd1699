/*
 * Builds export Request objects for one AirWork. Subclasses supply the export type code and the
 * output path. getRequest fills in the input and output, colour, metadata, pre and post matrices,
 * the purple-fringe flag, optional style and beauty filters, and sticker info; subclasses then add
 * size and view settings on top. The output directory depends on the share type, which the
 * constructor sets to the album type.
 */
package com.melsatra.insta360one.model.share.export;

import android.content.Context;
import android.graphics.Color;

import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360one.model.manager.ExportUtils;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;
import com.xiaoleilu.hutool.Singleton;

import java.io.File;

public abstract class ExportRequest {

    public static final Logger logger = Logger.getLogger(ExportRequest.class);

    protected AirWork work;

    private int shareType;

    public ExportRequest(AirWork work) {
        this.work = work;
        // Because the album type is set here, getExportBaseDir returns the album export directory.
        this.shareType = ExportShareKey.ALBUM_SHARE_TYPE;
    }


    public String getInputPath() {
        return work.getUrl();
    }

    protected File getExportBaseDir() {
        if (shareType == ExportShareKey.SINGLE_SHARE_TYPE) {
            return getSingleExportBaseDir();
        } else if (shareType == ExportShareKey.ALBUM_SHARE_TYPE) {
            return getAlbumExportBaseDir();
        }
        // Any share type other than the two ExportShareKey values yields null.
        return null;
    }

    protected File getSingleExportBaseDir() {
        return WorkExportManager.getInstance().getExportBaseDir();
    }

    protected File getAlbumExportBaseDir() {
        return WorkExportManager.getInstance().getAlbumExportBaseDir();
    }

    protected abstract int getExportType();

    public abstract String getOutputPath();

    /**
     * Subclasses call this first and then add their own size, view and model metadata.
     */
    public Request getRequest() {
        Request request = new Request(getExportType());
        request.setOutput(getOutputPath());
        request.setInput(work.getUrl());
        request.setColor(Color.WHITE);
        request.setMetadata("Make", "Insta360");
        // CreateTime is the date when the request is built, not the work's capture time.
        String date = SystemUtils.getDate();
        request.setMetadata("CreateTime", date);
        request.setMetadata("GPS", work.getGps());
        request.setPreMatrix(work.getEulerMatrix());
        request.setPostMatrix(ExportUtils.getPostMatrixFromAirWork(work));
        request.setRmPurple(work.isRemovePurpleBoundary());
        // The style filter is compared by identity with the shared original-filter instance, so
        // only a non-original style adds a GPU filter.
        if (work.getStyleFilter() != StyleFilterOriginal.getInstance()) {
            request.setExtraGPUImageFilter(work.getStyleFilter().newGPUImageFilter());
        }

        // Beauty levels start at 1 here: level 1 becomes filter level 0, and a level of 0 or below
        // adds no beauty filter.
        if (work.getBeautyFilterLevel() > 0){
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(),work.getBeautyFilterLevel() - 1));
        }
        request.setSticker(ExportUtils.getStickerInfoFromAirWork(work));
        return request;
    }

    protected Context getContext() {
        return Singleton.get(AirApplication.class);
    }

}
