/*
 * Builds an export request for one photo by starting from the base ExportRequest settings and then
 * overriding width, height, fov and distance. The height matches the source and the width comes
 * from the ratio. The output goes to a photo_little_star2 folder under the export base dir, named
 * after the work's file with a jpg extension.
 */
package com.melsatra.insta360one.model.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.util.FileUtils;
import com.melsatra.insta360one.util.Logger;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public class ExportRequest_photo_little_star2 extends ExportRequest {

    public static final Logger logger = Logger.getLogger(ExportRequest_photo_little_star2.class);

    private double fov;
    private double distance;
    private int[] ratio;

    public ExportRequest_photo_little_star2(AirWork work, Matrix4 extraMatrix, double fov, double distance, int[] ratio) {
        super(work, extraMatrix);
        this.fov = fov;
        this.distance = distance;
        this.ratio = ratio;
    }

    @Override
    protected int getExportType() {
        return 101;
    }

    @Override
    public String getOutputPath() {
        File exportDir = new File(getExportBaseDir(), "photo_little_star2");
        File file = new File(exportDir, FileUtils.replaceFileExtension(work.getFile(), "jpg"));
        return file.getAbsolutePath();
    }

    @Override
    public Request getRequest() {
        // 导出高度与图源高度一致，宽度按 ratio 计算
        int width = work.getHeight() / ratio[1] * ratio[0];
        // The width above divides before it multiplies, so any remainder is dropped. A height of
        // 1920 with ratio {2, 1} gives 1920 / 1 * 2 = 3840. With ratio {16, 9} it gives 1920 / 9 =
        // 213, then 213 * 16 = 3408. ratio needs two entries and a nonzero second one, or this
        // throws.
        int height = work.getHeight();

        // The base request is fetched first and these setters run after it, so the values here
        // replace whatever the base set.
        Request request = super.getRequest();
        request.setWidth(width);
        request.setHeight(height);
        request.setFov(fov);
        request.setDistance(distance);

        return request;
    }
}
