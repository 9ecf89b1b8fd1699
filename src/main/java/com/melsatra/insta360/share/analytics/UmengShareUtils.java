/*
 * Turns the panorama flag, the photo flag and the ShareType into the fixed text labels used by the
 * export events, and reads the model field from a share item.
 */
package com.melsatra.insta360.share.analytics;

import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

/**
 * 友盟埋点 工具
 */
public class UmengShareUtils {

    //获取当前分享类型信息
    public static String getShareType(boolean isPano, boolean isPhoto, ShareType type) {
        // Combinations without a case stay empty; for example a panorama video with
        // TEMPLATE_ANIMATION returns "". A null type throws when isPano is true.
        String type_umeng = "";
        if (isPano) {
            if (isPhoto) {
                switch (type) {
                    case TEMPLATE_ANIMATION:
                        type_umeng = "pano_photo_animation";
                        break;
                    case PANORAMA360:
                        type_umeng = "pano_photo_pano";
                        break;
                    case LITTLE_STAR:
                        type_umeng = "pano_photo_little_stat";
                        break;
                }
            } else {
                switch (type) {
                    case PANORAMA360:
                        type_umeng = "pano_video_pano";
                        break;
                    case LITTLE_STAR:
                        type_umeng = "pano_video_little_star";
                        break;
                }
            }
        } else {
            // For non-panorama shares, type is ignored.
            if (isPhoto) {
                type_umeng = "normal_photo_2d";
            } else {
                type_umeng = "normal_video_2d";
            }
        }
        return type_umeng;
    }

    public static String getModel(ShareItemSingleOriginal mShareItemSingleOriginal){
        // Returns the field directly, and a null argument throws NullPointerException.
        return mShareItemSingleOriginal.mModel;
    }

}
