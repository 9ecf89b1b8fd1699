/*
 * Gathers device helpers that go through the application singleton. They report screen size,
 * convert dp and sp to pixels, read the status-bar height and check installed packages. A
 * timestamp is rendered as a relative or absolute time string, and the external storage root is
 * returned.
 */
package com.melsatra.insta360.frameworks.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Environment;
import android.util.TypedValue;
import android.view.WindowManager;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FrameworksSystemUtils {

    private static final Logger sLogger = Logger.getLogger(FrameworksSystemUtils.class);

    /**
     * Returns {width, height} in pixels of the default display.
     */
    public static int[] getScreenSize() {
        WindowManager wm = (WindowManager) FrameworksApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * The cast truncates; at density 1.5, 5dp gives 7.5 and returns 7.
     */
    public static int dp2px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, FrameworksApplication.getInstance().getResources().getDisplayMetrics());
    }

    public static int sp2px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, FrameworksApplication.getInstance().getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // getIdentifier yields 0 when the platform dimen is absent, leaving the result at 0.
        int resourceId = FrameworksApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = FrameworksApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Scans every installed package and compares names ignoring case; an empty list returns false.
     */
    public static boolean isPackageAvailable(Context context, String pkgName) {
        boolean bResult = false;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (packageInfoList.get(i).packageName.equalsIgnoreCase(pkgName)) {
                bResult = true;
                break;
            }
        }
        return bResult;
    }

    /**
     * Formatting rules depend on the year and day. A different year gives a full date. On the same
     * day, up to 60 s gives "just now" and up to 5 min gives whole minutes, so 150000 ms gives 2.
     * Anything older that day gives HH:mm, the previous day of the same month gives yesterday plus
     * HH:mm, and anything else gives MM-dd HH:mm.
     */
    public static String getDefaultTimeFormat(final long millis) {
        String res;

        Date fileTime = new Date(millis);
        Date currentTime = new Date();
        long delta = currentTime.getTime() - millis;

        if (fileTime.getYear() != currentTime.getYear()) {
            res = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fileTime);
        } else if (fileTime.getMonth() == currentTime.getMonth() && fileTime.getDate() == currentTime.getDate()) {
            // A future time on today's date has a negative delta and also lands here.
            if (delta <= 60 * 1000) {
                res = FrameworksApplication.getInstance().getString(R.string.just_now);
            } else if (delta > 60 * 1000 && delta <= 5 * 60 * 1000) {
                res = FrameworksApplication.getInstance().getString(R.string.mins_ago, (int) delta / (60 * 1000));
            } else {
                res = new SimpleDateFormat("HH:mm").format(fileTime);
            }
        } else if (fileTime.getMonth() == currentTime.getMonth() && (currentTime.getDate() - fileTime.getDate() == 1)) {
            res = FrameworksStringUtils.getInstance().getString(R.string.yesterday) + " " + new SimpleDateFormat("HH:mm").format(fileTime);
        } else {
            res = new SimpleDateFormat("MM-dd HH:mm").format(fileTime);
        }

        return res;
    }

    /**
     * Absolute path of the external storage root.
     */
    public static String getFileStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
