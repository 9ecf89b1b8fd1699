/*
 * Decides whether camera firmware is out of date. Raw firmware strings are cut to a standard form
 * and compared with VersionComparator. hasLaterFirmwareVersion checks the connected camera against
 * the upgrade info cached in AirApplication. isNeedUpgradeFirmwareToSwitchMode checks the BLE
 * camera against 1.15.0. Unlike the app check, a current version that cannot be read counts as
 * older.
 */
package com.melsatra.insta360one.util;

import com.melsatra.insta360one.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.model.camera.AirCameraBle;

public class FirmwareVersionUtils {

    private static final Logger sLogger = Logger.getLogger(FirmwareVersionUtils.class);

    public static boolean hasLaterFirmwareVersion() {
        AirCamera airCamera = AirCamera.getInstance();
        // When the camera is not ready, the check returns false without reading any version.
        if (!airCamera.isReady()) {
            sLogger.d("camera not ready");
            return false;
        }

        FwUpgradeResultData fwUpgradeResultData = AirApplication.getInstance().mFirmwareUpgradeResultData;
        String oldVersion = getStandardFirmwareVersion(airCamera.getFWVersion());
        // With no cached upgrade info there is nothing to offer, so the result is false.
        if (fwUpgradeResultData != null) {
            String newVersion = fwUpgradeResultData.version;
            if (compare(newVersion, oldVersion) > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNeedUpgradeFirmwareToSwitchMode() {
        String oldVersion = getStandardFirmwareVersion(AirCameraBle.getInstance().getFWVersion());
        // When the BLE firmware version is missing, oldVersion is null and compare returns 1, so
        // the mode switch is reported as needing an upgrade.
        if (compare("1.15.0", oldVersion) > 0) {
            return true;
        } else {
            return false;
        }
    }

    // ------------------------------------------------------------------------------ private methods

    private static int compare(String newVersion, String oldVersion) {
        // The new version is checked first, so if both strings are invalid the result is -1,
        // meaning no upgrade.
        if (!isVersionValid(newVersion)) {
            sLogger.d("newVersion invalid");
            return -1;
        } else if (!isVersionValid(oldVersion)) {
            sLogger.d("oldVersion invalid");
            return 1;
        } else {
            VersionComparator mVersionComparator = new VersionComparator();
            int compareResult = mVersionComparator.compare(newVersion, oldVersion);
            return compareResult;
        }
    }

    private static boolean isVersionValid(String version) {
        return version != null && version.length() > 0;
    }

    private static String getStandardFirmwareVersion(String originFwVersion) {
        return originFwVersion != null && !originFwVersion.equals("") ? originFwVersion.substring(1, originFwVersion.lastIndexOf(".")) : null;
    }

}
