/*
 * Turns an incoming scheme Uri into a screen launch. launch reads the "module" query parameter,
 * applies a time-and-host throttle, and hands the Uri to one of four module handlers. Three of
 * those handlers read a "type" parameter to pick a concrete screen. A call returns true once an
 * activity launch has been requested, and false on missing or unrecognised parameters or when
 * throttled. The throttle state is held in static fields, so every instance of this class in the
 * process shares it.
 */
package com.melsatra.insta360one.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360one.ui.capture.CaptureActivity;
import com.melsatra.insta360one.ui.community.SinglePostListActivity;
import com.melsatra.insta360one.ui.community.TagActivity;
import com.melsatra.insta360one.ui.setting.SettingAboutActivity;
import com.melsatra.insta360one.ui.setting.logo.ChooseLogoActivity;
import com.melsatra.insta360one.ui.user.UserHomeActivity;
import com.melsatra.insta360one.util.DataConvertUtil;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.videocall.view.ReceiverActivity;

public class SchemeLauncher {

    private final static Logger sLogger = Logger.getLogger(SchemeLauncher.class);
    /**
     * Throttle window in milliseconds: a Uri whose host differs from the previous accepted one is
     * refused if it arrives less than 3000 ms after it.
     */
    private static final long LAUNCH_INTERVAL = 3000L;
    /**
     * Query parameter names read from the Uri; the module is read from "module", whatever the
     * constant is called.
     */
    private final static String KEY_PARAM_ACTION = "module";
    private final static String KEY_PARAM_TYPE = "type";
    private final static String KEY_PARAM_USER_ID = "userId";
    private final static String KEY_PARAM_POST_ID = "postId";
    private final static String KEY_PARAM_SEARCH_TAG = "tag";
    private final static String KEY_PARAM_ROOM = "room";
    /**
     * Module and type values are compared with equalsIgnoreCase, so "VideoCall" and "videocall"
     * select the same handler.
     */
    private final static String PARAM_MODULE_VIDEO_CALL = "videoCall";
    private final static String PARAM_MODULE_COMMUNITY = "community";
    private final static String PARAM_MODULE_SETTING = "setting";
    private final static String PARAM_MODULE_CAPTURE = "capture";
    private final static String PARAM_TYPE_HOME_PAGE = "homepage";
    private final static String PARAM_TYPE_SINGLE_POST = "singlepost";
    private final static String PARAM_TYPE_SEARCH_RESULT = "searchResult";
    private final static String PARAM_TYPE_PERSONAL_CONTENT = "personalContent";
    private final static String PARAM_TYPE_LOGO = "logo";
    private final static String PARAM_TYPE_ABOUT = "about";
    private final static String PARAM_TYPE_CAPTURE = "capture";
    private final static String PARAM_TYPE_RECORD = "record";
    private final static String PARAM_TYPE_LIVE = "live";
    private final static String PARAM_TYPE_360LIVE = "360live";

    /**
     * Time and host of the last accepted launch. Starting the time at 0 lets the first launch pass
     * the throttle, since the current epoch time is far above 3000 ms.
     */
    private static long mLastLaunchTime = 0L;
    private static String mLastLaunchHost = "";

    /**
     * Example: a Uri from host "a" is accepted at time T, then one from host "b" arrives at T+1000
     * and is refused (1000 < 3000, hosts differ). Another one from "a" at T+1000 passes and
     * restarts the window.
     */
    public boolean launch(Context context, Uri url) {
        if (url == null) {
            sLogger.e("SchemeLauncher failed: Illegal Param, url is null");
            return false;
        }
        String model = url.getQueryParameter(KEY_PARAM_ACTION);
        if (TextUtils.isEmpty(model)) {
            sLogger.e("SchemeLauncher failed: Illegal Param, module is null");
            return false;
        }
        // Reject a launch from another host within LAUNCH_INTERVAL of the previous one
        if (System.currentTimeMillis() - mLastLaunchTime < LAUNCH_INTERVAL
                && !mLastLaunchHost.equalsIgnoreCase(url.getHost())) {
            // A Uri with no host is refused whenever it falls inside the window, because
            // equalsIgnoreCase(null) is false. This holds even when the previous accepted Uri had
            // no host either.
            sLogger.e("SchemeLauncher failed: launch happen too frequency! url = " + url.toString());
            return false;
        }
        // Time and host are recorded before the module is checked. A Uri with an unknown module or
        // type therefore still counts as the last launch and opens a new window.
        mLastLaunchTime = System.currentTimeMillis();
        // getHost() may be null for a Uri without an authority; it is then stored as an empty
        // string so the later equalsIgnoreCase has a non-null field.
        mLastLaunchHost = url.getHost() == null ? "" : url.getHost();

        boolean ret = false;
        if (model.equalsIgnoreCase(PARAM_MODULE_VIDEO_CALL)) {
            ret = launchVideoCallReceiverActivity(context, url);
        } else if (model.equalsIgnoreCase(PARAM_MODULE_COMMUNITY)) {
            ret = launchCommunity(context, url);
        } else if(model.equalsIgnoreCase(PARAM_MODULE_SETTING)) {
            ret = launchSetting(context, url);
        } else if(model.equalsIgnoreCase(PARAM_MODULE_CAPTURE)) {
            ret = launchCapture(context, url);
        } else {
            sLogger.e("SchemeLauncher failed: unknown module");
            return false;
        }
        return ret;
    }

    /**
     * Passes the "room" parameter to ReceiverActivity as it is, with no check, and reports
     * success.
     */
    private boolean launchVideoCallReceiverActivity(Context context, Uri url) {
        String room = url.getQueryParameter(KEY_PARAM_ROOM);
        ReceiverActivity.launch(context, room);
        return true;
    }

    /**
     * Requires "type": "homepage", "singlepost" and "searchResult" each map to one community
     * screen, and anything else is logged and refused.
     */
    private boolean launchCommunity(Context context, Uri url) {
        String type = url.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }
        if (type.equalsIgnoreCase(PARAM_TYPE_HOME_PAGE)) {
            return launchCommunityHomePage(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_SINGLE_POST)) {
            return launchCommunitySinglePost(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_SEARCH_RESULT)) {
            return launchCommunitySearchResult(context, url);
        } else {
            sLogger.e("SchemeLauncher failed: unknown type");
            return false;
        }
    }

    /**
     * The "userId" string goes through DataConvertUtil.string2int before UserHomeActivity is
     * started, with "Scheme" passed as the source label.
     */
    private boolean launchCommunityHomePage(Context context, Uri url) {
        String userId = url.getQueryParameter(KEY_PARAM_USER_ID);
        UserHomeActivity.launch(context, DataConvertUtil.string2int(userId), "", "Scheme");
        return true;
    }

    private boolean launchCommunitySinglePost(Context context, Uri url) {
        String postId = url.getQueryParameter(KEY_PARAM_POST_ID);
        // The post id stays a string and is passed unconverted.
        SinglePostListActivity.launch(context, postId, false, true, "Scheme");
        return true;
    }

    private boolean launchCommunitySearchResult(Context context, Uri url) {
        String keyWord = url.getQueryParameter(KEY_PARAM_SEARCH_TAG);
        TagActivity.launch(context, keyWord, null);
        return true;
    }

    /**
     * Unlike launchCommunity, an unknown type here returns false without logging.
     */
    private boolean launchSetting(Context context, Uri url) {
        String type = url.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }
        if (type.equalsIgnoreCase(PARAM_TYPE_PERSONAL_CONTENT)) {
            return launchSettingPersonalContent(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_LOGO)) {
            return launchSettingLogo(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_ABOUT)) {
            return launchSettingAbout(context, url);
        }
        return false;
    }

    /**
     * Reports success in both branches. With a LoginUser instance it opens that user's home page
     * by uid; otherwise it starts AccountSigninIndexActivity with a plain explicit Intent.
     */
    private boolean launchSettingPersonalContent(Context context, Uri url) {
        if(LoginUser.getInstance()!= null){
            UserHomeActivity.launch(context, LoginUser.getInstance().getUid(), "", "Scheme");
        }else {
            Intent loginIntent = new Intent(context,AccountSigninIndexActivity.class);
            context.startActivity(loginIntent);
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

    /**
     * Maps "capture", "record", "live" and "360live" to CaptureActivity with the arguments 0, 1, 3
     * and 2. "live" gets 3 and "360live" gets 2, not in declaration order. An unknown type returns
     * false without logging.
     */
    private boolean launchCapture(Context context, Uri url) {
        String type = url.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }
        if (type.equalsIgnoreCase(PARAM_TYPE_CAPTURE)) {
            return launchCaptureCapture(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_RECORD)) {
            return launchCaptureRecord(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_LIVE)) {
            return launchCaptureLive(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_360LIVE)) {
            return launchCapture360Live(context, url);
        }
        return false;
    }

    private boolean launchCaptureCapture(Context context, Uri url) {
        CaptureActivity.launch(context, 0);
        return true;
    }

    private boolean launchCaptureRecord(Context context, Uri url) {
        CaptureActivity.launch(context, 1);
        return true;
    }

    private boolean launchCaptureLive(Context context, Uri url) {
        CaptureActivity.launch(context, 3);
        return true;
    }

    private boolean launchCapture360Live(Context context, Uri url) {
        CaptureActivity.launch(context, 2);
        return true;
    }

}
