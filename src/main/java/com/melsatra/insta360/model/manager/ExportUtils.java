/*
 * Derives two export inputs from a work: the gyro post-rotation matrix, and the logo sticker built
 * from the current logo in AirLogoManager. Both methods are static and keep no state.
 */
package com.melsatra.insta360.model.manager;

import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.Logo;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.ui.view.player.ApplyAttributeUtils;

import org.rajawali3d.math.Matrix4;

public class ExportUtils {

    public static Matrix4 getPostMatrixFromAirWork(AirWork airWork) {
        // When gyro auto is off this returns a fresh Matrix4 instead of null, so callers always
        // get a matrix.
        return airWork.isGyroAutoEnabled() ? airWork.getGyroAutoMatrix() : new Matrix4();
    }

    public static StickerInfo getStickerInfoFromAirWork(AirWork airWork) {
        StickerInfo stickerInfo = null;
        // The result stays null when the work has its logo disabled.
        if (airWork.isLogoEnabled()) {
            Logo logo = AirLogoManager.getInstance().getCurrentLogo();
            ApplyAttributeUtils.SourceType sourceType = ApplyAttributeUtils.getSourceType(airWork.getUrl());
            // A custom logo passes its logo id and its angle times 0.65, truncated to an int, so
            // angle 100 gives 65. A built-in logo passes its resource id and a fixed 32. Both
            // branches take their vector and rotation from the source type detected from the
            // work's URL.
            if (logo.isCustomLogo()) {
                stickerInfo = StickerFactory.createStickerInfo(
                        logo.getLogoId(),
                        (int) (logo.getAngle() * 0.65),
                        ApplyAttributeUtils.getLogoVector(sourceType),
                        ApplyAttributeUtils.getLogoRotation(logo, sourceType),
                        logo.getAlpha(),
                        true
                );
            } else {
                stickerInfo = StickerFactory.createStickerInfo(
                        logo.getLogoResId(),
                        32,
                        ApplyAttributeUtils.getLogoVector(sourceType),
                        ApplyAttributeUtils.getLogoRotation(logo, sourceType),
                        logo.getAlpha(),
                        true
                );
            }
        }
        return stickerInfo;
    }

}
