/*
 * Collects stateless static helpers, most of which reach the system through
 * FrameworksApplication.getInstance() rather than a passed Context. Storage paths decide where
 * files go: getCurrentStoragePath chooses between the internal root and a card root according to a
 * preference, and the size helpers measure those roots with StatFs. Other groups format times,
 * sizes and counts for display, estimate time-lapse output, place the watermark, build the filter
 * lists, test the network, open links and apps, and read device and app facts. No method keeps
 * state apart from the two preference keys it reads or writes.
 */
package com.melsatra.insta360.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.melsatra.insta360.R;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.camera.settings.TimeLapseParams;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterHefe;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterHudsun;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterInkwell;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterRise;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterSierra;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterSketch;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterSutro;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterWalden;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterXproii;

import org.rajawali3d.math.Quaternion;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's static helpers over storage, files, formatting, network, device and screen; the
 * screen and base helpers come from FrameworksSystemUtils.
 */
public class SystemUtils extends FrameworksSystemUtils {

    /**
     * Selects the divisor used in convertStorageUnit.
     */
    public enum StorageUnit {
        MB, GB
    }

    /** Time-lapse output plays at this frame rate and is encoded at this bitrate (bits/s). */
    private static final int TIMELAPSE_FPS = 30;
    /**
     * 40 x 1024 x 1024 = 41,943,040 bits per second.
     */
    private static final long TIMELAPSE_BITRATE = 40L * 1024 * 1024;

    /**
     * Compiled once and shared; group 1 is the eight-digit date, an underscore, and the six-digit
     * time.
     */
    private static final Pattern NAME_TIME = Pattern.compile("(\\d{8}_\\d{6})");

    // ---------------------------------------------------------------- storage

    public static String getInternalRootPath() {
        // The primary shared storage root; the AppConstants folder paths are appended to it, for
        // example in getShareThumbnailPath.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Root of the removable card, or null when the phone has none mounted.
     */
    private static String getSecondaryRootPath() {
        // Entry 0 is the primary storage and entry 1 the first secondary volume; a slot can be
        // null while its volume is unmounted, so both a short array and a null entry mean there is
        // no card.
        File[] dirs = ContextCompat.getExternalFilesDirs(FrameworksApplication.getInstance(), null);
        if (dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        String path = dirs[1].getAbsolutePath();
        // Cuts the app-specific part off, so "/storage/card/Android/data/pkg/files" becomes
        // "/storage/card"; if "/Android/" is missing or at index 0, the whole path is kept.
        int android = path.indexOf("/Android/");
        return android > 0 ? path.substring(0, android) : path;
    }

    public static boolean isSecondaryStorageAvailable() {
        return getSecondaryRootPath() != null;
    }

    /**
     * The storage the user chose in the settings ("setting_storage_location": true is internal);
     * falls back to internal storage when the card is gone.
     */
    public static String getCurrentStoragePath() {
        // The default of true means internal storage is used until the user picks the card.
        if (!SharedPreferenceUtils.getBoolean("setting_storage_location", true)) {
            String secondary = getSecondaryRootPath();
            if (secondary != null) {
                return secondary;
            }
        }
        return getInternalRootPath();
    }

    public static long getAvailableSize(String path) {
        // StatFs throws for a path that is not a mounted file system, so callers pass one of the
        // roots above.
        return new StatFs(path).getAvailableBytes();
    }

    private static long getTotalSize(String path) {
        return new StatFs(path).getTotalBytes();
    }

    public static long getCurrentStorageAvailableSize() {
        return getAvailableSize(getCurrentStoragePath());
    }

    public static long getPrimaryStorageAvailableSize() {
        return getAvailableSize(getInternalRootPath());
    }

    public static long getPrimaryStorageTotalSize() {
        return getTotalSize(getInternalRootPath());
    }

    public static long getSecondaryStorageAvailableSize() {
        String path = getSecondaryRootPath();
        // A missing card reports 0 instead of reaching StatFs with a null path.
        return path == null ? 0 : getAvailableSize(path);
    }

    public static long getSecondaryStorageTotalSize() {
        String path = getSecondaryRootPath();
        return path == null ? 0 : getTotalSize(path);
    }

    public static float convertStorageUnit(long bytes, StorageUnit unit) {
        // Binary units: 2,147,483,648 bytes give 2048 MB, and 2.0 for GB.
        float mb = bytes / 1024f / 1024f;
        return unit == StorageUnit.GB ? mb / 1024f : mb;
    }

    public static String getShareThumbnailPath() {
        String path = getInternalRootPath() + AppConstants.Constants.DIR_MAIN_CACHE_SHARE_EXPORT;
        // Creates the folder on each call so that callers can write into it at once; mkdirs does
        // nothing when the folder already exists.
        new File(path).mkdirs();
        return path;
    }

    // ---------------------------------------------------------------- files

    public static void fullDelete(File file) {
        FileUtils.fullDelete(file);
    }

    public static long getFileSize(File file) {
        // Null or missing files count as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        // listFiles returns null for a plain file, which ends the recursion with its length; a
        // folder's size is the sum over everything beneath it.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    public static String getMD5(String path) {
        try {
            // Returns an empty string when the file cannot be read.
            return MD5Util.getFileMD5String(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String generateKeyByUrl(String url) {
        return MD5Util.getMD5String(url);
    }

    private static boolean hasExtension(String path, String... extensions) {
        // Lowercasing in Locale.US makes "IMG.JPG" match "jpg" whatever the device language is.
        String extension = FileUtils.getFileExtension(path).toLowerCase(Locale.US);
        return Arrays.asList(extensions).contains(extension);
    }

    public static boolean isJpegOrPng(String path) {
        return hasExtension(path, "jpg", "jpeg", "png");
    }

    public static boolean isJpegOrInspOrPng(String path) {
        return hasExtension(path, "jpg", "jpeg", "insp", "png");
    }

    public static boolean isMp4OrInsv(String path) {
        return hasExtension(path, "mp4", "insv");
    }

    /**
     * True when both camera paths name the same shot, whatever their extensions.
     */
    public static boolean isCameraWorkMatchWithoutSuffix(String url, String otherUrl) {
        // Null on either side gives false rather than a match.
        return url != null && otherUrl != null
                && FileUtils.removeFileExtension(url).equals(FileUtils.removeFileExtension(otherUrl));
    }

    /**
     * Shot time from a name holding yyyyMMdd_HHmmss (e.g. IMG_20170614_154332_00_001.insp), or 0.
     */
    public static long getTimeFromName(String name) {
        // A null name is searched as an empty string, so it falls through to the 0 result.
        Matcher matcher = NAME_TIME.matcher(name == null ? "" : name);
        if (matcher.find()) {
            try {
                // Parsed in the device's default time zone, so the same name gives different
                // instants on phones set to different zones.
                return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).parse(matcher.group(1)).getTime();
            } catch (ParseException e) {
                return 0;
            }
        }
        return 0;
    }

    public static void mediaCenterScanFile(String path) {
        // Asks the media scanner to index the file so that other apps can see it; no MIME type or
        // callback is given.
        MediaScannerConnection.scanFile(FrameworksApplication.getInstance(), new String[]{path}, null, null);
    }

    // ---------------------------------------------------------------- formatting

    /**
     * Seconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String getFormattedTime(long seconds) {
        // 3725 s gives h=1, m=2, s=5, printed as "1:02:05"; 65 s gives "01:05".
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String getFormattedTime(long seconds, long totalSeconds) {
        // For 65 and 3725 this gives "01:05/1:02:05"; each half chooses its own format.
        return getFormattedTime(seconds) + "/" + getFormattedTime(totalSeconds);
    }

    /**
     * Bytes in the largest unit below 1024, with one decimal: 1536 gives "1.5KB".
     */
    public static String formatFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Stops at TB, so larger values stay in TB. 1,048,576 divides twice and gives "1.0MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Below 1024 the raw integer is printed with no decimal, so 500 gives "500B".
        return unit == 0 ? bytes + units[0] : String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    public static String getFormattedSize(long bytes) {
        return formatFileSize(bytes);
    }

    public static float formatBigDecimal(float value, int scale) {
        // Going through Float.toString rounds the printed decimal, not the binary value: 1.25f
        // becomes "1.25" and rounds half-up to 1.3.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Counts as shown under a live stream: 999, 1.2K, 3.4M.
     */
    public static String getCountFormat(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 1000000) {
            // 1250 gives 1.25, rounded to 1.3 and shown as "1.3K"; 1000 shows as "1.0K" because a
            // float prints its decimal.
            return formatBigDecimal(count / 1000f, 1) + "K";
        }
        return formatBigDecimal(count / 1000000f, 1) + "M";
    }

    public static String getDate() {
        // Local time, formatted with US digits.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Masks the middle of a bound account name: "someone@mail.example" gives "s***e@mail.example".
     */
    public static String getThirdLoginAbbrBindName(String bindName) {
        if (bindName == null) {
            return "";
        }
        int at = bindName.indexOf('@');
        // Without "@", the whole string is the name and the domain is empty, so "abcd" gives
        // "a***d".
        String name = at >= 0 ? bindName.substring(0, at) : bindName;
        String domain = at >= 0 ? bindName.substring(at) : "";
        // Names of one or two characters are returned unmasked, because there is no middle to
        // hide.
        if (name.length() <= 2) {
            return bindName;
        }
        return name.charAt(0) + "***" + name.charAt(name.length() - 1) + domain;
    }

    // ---------------------------------------------------------------- time-lapse estimates

    /**
     * Length in seconds of the video a time-lapse shot makes.
     */
    public static float getEstimateLapseTimeTime(TimeLapseParams params) {
        // A zero or negative interval returns 0 instead of dividing by it.
        if (params.mIntervalInMs <= 0) {
            return 0;
        }
        // Frames shot = duration / interval; at 30 fps, 600 s every 2000 ms gives 300 frames,
        // which play for 10 s.
        return params.mDurationInS * 1000f / params.mIntervalInMs / TIMELAPSE_FPS;
    }

    /**
     * Size in GB of the video a time-lapse shot makes.
     */
    public static float getEstimateLaspTimeMemory(TimeLapseParams params) {
        // Seconds x bits/s / 8 gives bytes, then three divisions by 1024 give GB: 10 s gives
        // 52,428,800 bytes, about 0.049 GB.
        return getEstimateLapseTimeTime(params) * TIMELAPSE_BITRATE / 8f / 1024f / 1024f / 1024f;
    }

    // ---------------------------------------------------------------- images and views

    public static int[] getResourceWidthAndHeight(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read, so no pixel memory is allocated; with inScaled off, the
        // size is the resource's own size and is not scaled for screen density.
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), resId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap getBitmapFromResId(int resId) {
        return BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), resId);
    }

    public static CropRect getWatermarkRect(int width, int height, int logoWidth, int logoHeight) {
        return getWatermarkRect(width, height, logoWidth, logoHeight, 0, 0);
    }

    /**
     * The logo's place in a frame of width x height: bottom right, scaled to the frame as if it
     * were 1920 wide, with a margin, moved left by offsetX and up by offsetY.
     */
    public static CropRect getWatermarkRect(int width, int height, int logoWidth, int logoHeight, int offsetX, int offsetY) {
        // The scale depends on width alone, so a 3840-wide frame gives scale 2 and an 80 px
        // margin; a 200x100 logo then spans right-80 to right-480 horizontally and bottom-80 to
        // bottom-280 vertically.
        float scale = width / 1920f;
        int margin = Math.round(40 * scale);
        CropRect rect = new CropRect();
        rect.right = width - margin - offsetX;
        rect.bottom = height - margin - offsetY;
        rect.left = rect.right - Math.round(logoWidth * scale);
        rect.top = rect.bottom - Math.round(logoHeight * scale);
        return rect;
    }

    public static void cropViewByCornerRadius(View view, final int radiusDp) {
        // The radius is converted once; the outline reads the view's size each time it is asked,
        // so it follows later resizes.
        final int radius = dp2px(radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline only shapes the shadow, and the content is not clipped to the
        // rounded corners.
        view.setClipToOutline(true);
    }

    /**
     * Width and height in pixels of the area the activity can draw in.
     */
    public static int[] getApplicationSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Beauty levels offered by the player; 0 is off.
     */
    public static List<Integer> getSupportedBeautyFilterLevelList() {
        List<Integer> list = new ArrayList<>();
        // Six levels, 0 to 5 inclusive.
        for (int level = 0; level <= 5; level++) {
            list.add(level);
        }
        return list;
    }

    /**
     * {pitch, heading, roll} in degrees of a view rotation.
     */
    public static double[] getEulersFromQuaternion(Quaternion quaternion) {
        return new double[]{quaternion.getPitch(), quaternion.getYaw(), quaternion.getRoll()};
    }

    /**
     * The style filters of the player: the original first, then the others, the most recently
     * used first.
     */
    public static List<StyleFilter> getSupportedStyleFilterList() {
        List<StyleFilter> list = new ArrayList<>(Arrays.<StyleFilter>asList(StyleFilterRise.getInstance(), StyleFilterHudsun.getInstance(),
                StyleFilterXproii.getInstance(), StyleFilterWalden.getInstance(), StyleFilterInkwell.getInstance(), StyleFilterSierra.getInstance(),
                StyleFilterSutro.getInstance(), StyleFilterHefe.getInstance(), StyleFilterSketch.getInstance()));
        // Sorts with StyleFilter's own ordering; the original is inserted only after the sort, so
        // it always stays first. Each call builds a new list.
        Collections.sort(list);
        list.add(0, StyleFilterOriginal.getInstance());
        return list;
    }

    public static void setStyleFilterLastestUsed(StyleFilter styleFilter) {
        // Stamps the current wall-clock time in milliseconds on the filter.
        styleFilter.setLastUsedTime(System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- network

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or there is no active network; each caller treats
        // null as no connection.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetWorkAvailable() {
        NetworkInfo info = getActiveNetwork(FrameworksApplication.getInstance());
        // Uses the application context rather than a passed one, so it can be called without a
        // Context.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // ---------------------------------------------------------------- apps and links

    public static void openUrlWithDefaultBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity Context start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The maker's shop page, opened in the browser.
     */
    public static void openPurchaseLink(Activity activity) {
        // Opens a fixed address through openUrlWithDefaultBrowser.
        openUrlWithDefaultBrowser(activity, "http://www.vendor.example/");
    }

    public static void openApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package that has no launch intent, for example one that is not installed, is silently
        // ignored.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    // ---------------------------------------------------------------- device and app

    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Finds this process by pid; a secondary process has a name other than the bare
                // package name, so the equality check fails for it.
                if (process.pid == android.os.Process.myPid()) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        // Reports true when the process list is unavailable or this pid is not in it.
        return true;
    }

    private static PackageInfo getPackageInfo() {
        try {
            FrameworksApplication app = FrameworksApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so the checked exception is rethrown
            // unchecked instead of being returned as null.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceId(Context context) {
        // The platform's ANDROID_ID value for this device and app signing.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public static String getCustomizedDeviceID() {
        String id = SharedPreferenceUtils.getString("customized_device_id", null);
        // The first call stores a new UUID; later calls return the same value until the
        // preferences are cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharedPreferenceUtils.setString("customized_device_id", id);
        }
        return id;
    }

    public static long getTotalMemory() {
        return getMemoryInfo().totalMem;
    }

    public static long getAvailMemory() {
        return getMemoryInfo().availMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager manager = (ActivityManager) FrameworksApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Fills in a new MemoryInfo; totalMem and availMem are in bytes.
        manager.getMemoryInfo(info);
        return info;
    }

    public static boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission that is not granted; an empty array returns true.
            if (ContextCompat.checkSelfPermission(FrameworksApplication.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when Bluetooth is on; otherwise asks the user to turn it on and returns false.
     */
    public static boolean checkBlueTooth(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth.
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        // The enable prompt is shown only when the BLUETOOTH permission is held; false is returned
        // either way, because the user answers only after this method has returned.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        return false;
    }

    public static boolean isSettingAutoRotateON() {
        // Defaults to 0, which means off, when the setting is absent.
        return Settings.System.getInt(FrameworksApplication.getInstance().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Phones whose USB host mode (OTG) is off until the user turns it on get a hint to do so.
     */
    public static String getCaptureTipByDevice() {
        // Matches a few brands from the lowercased Build.BRAND; every other device gets an empty
        // string.
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
        if (brand.contains("oppo") || brand.contains("vivo") || brand.contains("oneplus")) {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_tip_turn_on_otg);
        }
        return "";
    }
}
