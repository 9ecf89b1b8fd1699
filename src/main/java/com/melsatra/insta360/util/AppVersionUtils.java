/*
 * Decides whether the app version reported by the upgrade check is newer than the installed one.
 * hasLaterAppVersion reads the cached upgrade result from Groups and passes its version to
 * compare. compare fetches the installed version name and calls VersionComparator only when both
 * strings are non-empty. Otherwise it returns -1, so a missing version never counts as newer.
 */
package com.melsatra.insta360.util;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.api.airresult.UpgradeResultData;

public class AppVersionUtils {

    private static final Logger sLogger = Logger.getLogger(AppVersionUtils.class);

    public static boolean hasLaterAppVersion() {
        UpgradeResultData upgradeResultData = Groups.getInstance().getUpgradeResultData();
        if (upgradeResultData != null) {
            String newVersion = upgradeResultData.version;
            int compareResult = compare(newVersion);
            // Only a strictly positive result means newer, so an equal version returns false.
            if (compareResult > 0) {
                return true;
            }
        }
        return false;
    }

    public static int compare(String newVersion) {
        int compareResult = -1;
        String oldVersion = SystemUtils.getAppVersionName();
        if (!isVersionValid(newVersion)) {
            sLogger.d("newVersion invalid");
        } else if (!isVersionValid(oldVersion)) {
            sLogger.d("oldVersion invalid");
        } else {
            VersionComparator mVersionComparator=new VersionComparator();
            compareResult = mVersionComparator.compare(newVersion, oldVersion);
        }
        return compareResult;
    }

    private static boolean isVersionValid(String version) {
        return version != null && version.length() > 0;
    }

}
