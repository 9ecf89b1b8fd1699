/*
 * Decides whether the camera firmware should be upgraded by comparing version strings. Installed
 * versions are first normalized by getStandardFirmwareVersion and then passed to compare. compare
 * treats a missing installed version as older than any valid candidate.
 */
package com.melsatra.insta360.util;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.AirCameraBle;

public class FirmwareVersionUtils {

    private static final Logger sLogger = Logger.getLogger(FirmwareVersionUtils.class);

    /**
     * Returns false when the camera is not ready or no upgrade data is held; otherwise it returns
     * true only when the offered version compares greater than the installed one.
     */
    public static boolean hasLaterFirmwareVersion() {
        boolean newVersionAvaliable = false;
        AirCamera airCamera = AirCamera.getInstance();
        if (!airCamera.isReady()) {
            sLogger.d("camera not ready");
        } else {
            FwUpgradeResultData fwUpgradeResultData = Groups.getInstance().getFirmwareUpgradeResultData();
            String oldVersion = getStandardFirmwareVersion(airCamera.getFWVersion());
            if (fwUpgradeResultData != null &&
                    compare(fwUpgradeResultData.version, oldVersion) > 0) {
                newVersionAvaliable = true;
            }
        }
        return newVersionAvaliable;
    }

    /**
     * Does not check readiness. If the BLE camera reports no version, compare sees an invalid old
     * version and returns 1, so the answer is true.
     */
    public static boolean isNeedUpgradeFirmwareToSwitchMode() {
        boolean result = false;

        String oldVersion = getStandardFirmwareVersion(AirCameraBle.getInstance().getFWVersion());
        if (compare("1.15.0", oldVersion) > 0) {
            result = true;
        }

        return result;
    }

    /**
     * A positive result means newVersion is later. An invalid newVersion gives -1 before
     * oldVersion is checked, so two invalid versions also give -1.
     */
    private static int compare(String newVersion, String oldVersion) {
        int result;
        if (!isVersionValid(newVersion)) {
            sLogger.d("newVersion invalid");
            result = -1;
        } else if (!isVersionValid(oldVersion)) {
            sLogger.d("oldVersion invalid");
            result = 1;
        } else {
            VersionComparator versionComparator = new VersionComparator();
            result = versionComparator.compare(newVersion, oldVersion);
        }

        return result;
    }

    private static boolean isVersionValid(String version) {
        return version!=null && version.length()>0;
    }

    private static String getStandardFirmwareVersion(String fwVersion) {
        if(fwVersion != null && !fwVersion.equals("")) {
            return fwVersion.substring(1, fwVersion.lastIndexOf("."));
        } else {
            return null;
        }
    }

}
