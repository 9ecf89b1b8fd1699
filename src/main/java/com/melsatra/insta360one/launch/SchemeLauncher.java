/*
 * Turns an incoming scheme or app-link URI into a screen launch. launch() reads the "module" query
 * parameter, applies a throttle, and hands the URI to one module handler; the community, setting
 * and capture handlers then read "type" and dispatch again to leaf methods that start a screen and
 * return true. mLastLaunchTime and mLastLaunchHost are static, so the throttle is shared by every
 * instance even though callers create a new launcher per intent. A false result means nothing was
 * started: null URI, empty or unknown module, empty or unmatched type, or a throttled call.
 */
package com.melsatra.insta360one.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.DataConvertUtil;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360.ui.setting.logo.ChooseLogoActivity;
import com.melsatra.insta360.videocall.view.ReceiverActivity;
import com.melsatra.insta360one.main.CaptureActivity;

public class SchemeLauncher {
    private static final Logger sLogger = Logger.getLogger(SchemeLauncher.class);

    /**
     * Query parameter names read from the URI; the values found under them are compared
     * case-insensitively.
     */
    private static final String KEY_PARAM_ACTION        = "module";
    private static final String KEY_PARAM_TYPE          = "type";
    private static final String KEY_PARAM_ROOM          = "room";
    private static final String KEY_PARAM_USER_ID       = "userId";
    private static final String KEY_PARAM_POST_ID       = "postId";
    private static final String KEY_PARAM_SEARCH_TAG    = "tag";

    /**
     * Accepted values of the "module" parameter; each selects one handler in launch().
     */
    private static final String PARAM_MODULE_VIDEO_CALL = "videoCall";
    private static final String PARAM_MODULE_COMMUNITY  = "community";
    private static final String PARAM_MODULE_SETTING    = "setting";
    private static final String PARAM_MODULE_CAPTURE    = "capture";

    /**
     * "type" values under the setting module.
     */
    private static final String PARAM_TYPE_ABOUT            = "about";
    private static final String PARAM_TYPE_PERSONAL_CONTENT = "personalContent";
    private static final String PARAM_TYPE_LOGO             = "logo";

    /**
     * "type" values under the community module.
     */
    private static final String PARAM_TYPE_HOME_PAGE                = "homepage";
    private static final String PARAM_TYPE_SINGLE_POST              = "singlepost";
    private static final String PARAM_TYPE_SEARCH_RESULT            = "searchResult";

    /**
     * "type" values under the capture module; "capture" is also a module name, but here it is read
     * from the "type" parameter.
     */
    private static final String PARAM_TYPE_CAPTURE  = "capture";
    private static final String PARAM_TYPE_RECORD   = "record";
    private static final String PARAM_TYPE_LIVE     = "live";
    private static final String PARAM_TYPE_360LIVE  = "360live";

    /**
     * Throttle window in milliseconds. A launch within 3000 ms of the previous accepted one is
     * rejected only when its host differs from that launch's host.
     */
    private static final long LAUNCH_INTERVAL = 3000;
    /**
     * Starts at 0, so the first call always passes: the current time minus 0 far exceeds 3000.
     */
    private static long mLastLaunchTime = 0;
    private static String mLastLaunchHost = "";

    /**
     * Returns true only when a leaf handler ran. The order is fixed: null check, module check,
     * throttle, record time and host, then dispatch.
     */
    public boolean launch(Context context, Uri url) {
        if (null == url) {
            sLogger.e("SchemeLauncher failed: Illegal Param, url is null");
            return false;
        }

        // get action
        final String action = url.getQueryParameter(KEY_PARAM_ACTION);

        // null param
        if (TextUtils.isEmpty(action)) {
            sLogger.e("SchemeLauncher failed: Illegal Param, module is null");
            return false;
        } else {
            // if the interval since the last scheme is too short and the "host" differs, then intercept.
            if (System.currentTimeMillis() - mLastLaunchTime < LAUNCH_INTERVAL &&
                    !mLastLaunchHost.equalsIgnoreCase(url.getHost())) {
                sLogger.e("SchemeLauncher failed: launch happen too frequency! url = " + url.toString());
                return false;
            }
            // Recorded after the throttle passes but before dispatch, so an unknown module still
            // restarts the window. Example: host "a" accepted at t=0; host "b" at t=1000 is
            // rejected; host "a" at t=1000 passes and the window restarts at 1000. A URI with no
            // host compares unequal to any stored host, so it is rejected inside the window.
            mLastLaunchTime = System.currentTimeMillis();
            // A null host is stored as "", so later equalsIgnoreCase calls on this field never run
            // on null.
            mLastLaunchHost = url.getHost() == null ? "" : url.getHost();

            // 1. distribute by action
            boolean launched = false;
            // Case-insensitive match, so "VideoCall" and "videocall" both select the video call
            // handler.
            if (action.equalsIgnoreCase(PARAM_MODULE_VIDEO_CALL)) {
                launched = launchVideoCallReceiverActivity(context, url);
            } else if (action.equalsIgnoreCase(PARAM_MODULE_COMMUNITY)) {
                launched = launchCommunity(context, url);
            } else if (action.equalsIgnoreCase(PARAM_MODULE_SETTING)) {
                launched = launchSetting(context, url);
            } else if (action.equalsIgnoreCase(PARAM_MODULE_CAPTURE)) {
                launched = launchCapture(context, url);
            } else {
                sLogger.e("SchemeLauncher failed: unknown module");
                return false;
            }
            return launched;
        }
    }

    /***************************************VideoCall******************************************/

    private boolean launchVideoCallReceiverActivity(Context context, Uri url) {
        // getQueryParameter returns null when "room" is absent; the value is passed on unchecked
        // and the method still returns true.
        String room = url.getQueryParameter(KEY_PARAM_ROOM);
        ReceiverActivity.launch(context, room);
        return true;
    }

    /*****************************************Community****************************************/

    private boolean launchCommunity(Context context, Uri url) {
        String type = url.getQueryParameter(KEY_PARAM_TYPE);

        // Catches both an absent "type" (null) and an empty "type=".
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }

        // 2. distribute by type
        boolean launched = false;
        if (type.equalsIgnoreCase(PARAM_TYPE_HOME_PAGE)) {
            launched = launchCommunityHomePage(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_SINGLE_POST)) {
            launched = launchCommunitySinglePost(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_SEARCH_RESULT)) {
            launched = launchCommunitySearchResult(context, url);
        } else {
            // Only the community dispatcher logs an unknown type; setting and capture fall through
            // to false silently.
            sLogger.e("SchemeLauncher failed: unknown type");
            return false;
        }
        return launched;
    }

    private boolean launchCommunityHomePage(Context context, Uri url) {
        final String userId = url.getQueryParameter(KEY_PARAM_USER_ID);
        // userId arrives as a string and is converted with DataConvertUtil.string2int before the
        // call. The two string arguments are fixed literals, with "Scheme" in the same position as
        // in the other community launches.
        Groups.getInstance().communityLaunchUserHomeActivity(
                context,
                DataConvertUtil.string2int(userId),
                "",
                "Scheme"
                );
        return true;
    }

    private boolean launchCommunitySinglePost(Context context, Uri url) {
        final String postId = url.getQueryParameter(KEY_PARAM_POST_ID);
        // postId is passed as the raw string, unconverted and possibly null when absent.
        Groups.getInstance().communityLaunchSinglePostListActivity(context, postId, false, true, "Scheme");
        return true;
    }

    private boolean launchCommunitySearchResult(Context context, Uri url) {
        final String searchTag = url.getQueryParameter(KEY_PARAM_SEARCH_TAG);
        // The tag goes through as-is, and the third argument is always null.
        Groups.getInstance().communityLaunchTagActivity(context, searchTag, null);
        return true;
    }

    /****************************************Setting*******************************************/

    private boolean launchSetting(Context context, Uri url) {
        String type = url.getQueryParameter(KEY_PARAM_TYPE);

        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }

        // 2. distribute by type
        boolean launched = false;
        // No else branch: an unknown type leaves launched false and returns false without logging.
        if (type.equalsIgnoreCase(PARAM_TYPE_PERSONAL_CONTENT)) {
            launched = launchSettingPersonalContent(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_LOGO)) {
            launched = launchSettingLogo(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_ABOUT)) {
            launched = launchSettingAbout(context, url);
        }
        return launched;
    }

    private boolean launchSettingPersonalContent(Context context, Uri url) {
        // jump to login page if user not sign in
        if (LoginUser.getInstance() != null) {
            // Signed-in is judged by LoginUser.getInstance() being non-null. The current user's
            // uid is used, and any "userId" in the URI is ignored.
            Groups.getInstance().communityLaunchUserHomeActivity(
                    context,
                    LoginUser.getInstance().getUid(),
                    "",
                    "Scheme"
            );
        } else {
            // Not signed in: opens the sign-in screen with a plain intent. The method returns true
            // on both branches.
            Intent intent = new Intent(context, AccountSigninIndexActivity.class);
            context.startActivity(intent);
        }
        return true;
    }

    private boolean launchSettingLogo(Context context, Uri url) {
        ChooseLogoActivity.launch(context);
        return true;
    }

    private boolean launchSettingAbout(Context context, Uri url) {
        SettingAboutActivity.launch(context);
        return true;
    }

    /****************************************Capture*******************************************/

    private boolean launchCapture(Context context, Uri url) {
        String type = url.getQueryParameter(KEY_PARAM_TYPE);

        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }

        // 2. distribute by type
        boolean launched = false;
        // As in launchSetting, an unmatched type returns false without a log.
        if (type.equalsIgnoreCase(PARAM_TYPE_CAPTURE)) {
            launched = launchCaptureCapture(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_RECORD)) {
            launched = launchCaptureRecord(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_LIVE)) {
            launched = launchCaptureLive(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_360LIVE)) {
            launched = launchCapture360Live(context, url);
        }
        return launched;
    }

    // shooting mode passed to CaptureActivity: 0 capture, 1 record, 2 360 live, 3 live
    private boolean launchCaptureCapture(Context context, Uri url) {
        CaptureActivity.launch(context, CaptureActivity.CAPTURE_TYPE_CAPTURE);
        return true;
    }

    private boolean launchCaptureRecord(Context context, Uri url) {
        CaptureActivity.launch(context, CaptureActivity.CAPTURE_TYPE_RECORD);
        return true;
    }

    private boolean launchCaptureLive(Context context, Uri url) {
        CaptureActivity.launch(context, CaptureActivity.CAPTURE_TYPE_LIVE);
        return true;
    }

    private boolean launchCapture360Live(Context context, Uri url) {
        CaptureActivity.launch(context, CaptureActivity.CAPTURE_TYPE_360LIVE);
        return true;
    }
}
