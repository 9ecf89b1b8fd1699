/*
 * Builds an MD5 name for an AirWork's album exports from its URL, the cache file key of its
 * priority work, the current logo id and the logo switch, so a change to any of these gives a new
 * name.
 */
package com.melsatra.insta360.share.model.album;

import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.manager.AirLogoManager;
import com.melsatra.insta360.model.manager.model.AirWork;

public class ShareAlbumUtils {

    public static String getAlbumFileNameMd5(AirWork airWork) {
        String logoIdStr = "";
        // The logo id joins the key only when the priority work is an .insp or .insv file;
        // otherwise it stays empty.
        if (airWork.getWorkByPriority().getUrl().endsWith(".insp") || airWork.getWorkByPriority().getUrl().endsWith(".insv")) {
            logoIdStr = AirLogoManager.getInstance().getCurrentLogo().getLogoId();
        }
        return MD5Util.getMD5String(airWork.getUrl() + ImageFetcher.getInstance().getFileKey(airWork.getWorkByPriority().getUrl()) + logoIdStr + (airWork.isLogoEnabled() ? "1" : "0"));
    }
}
