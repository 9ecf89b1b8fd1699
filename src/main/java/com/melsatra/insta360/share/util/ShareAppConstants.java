/*
 * Groups the share module's preference keys, intent keys, request codes, string constants and
 * error codes into nested classes that extend the matching AppConstants and FrameworksAppConstants
 * classes. Because of that inheritance, callers reach both inherited and share-specific values
 * through one name such as ShareAppConstants.ErrorCode. The classes hold only static constants and
 * no behaviour.
 */
package com.melsatra.insta360.share.util;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.util.AppConstants;

public class ShareAppConstants extends AppConstants {

    /**
     * Adds share-related keys to the framework's preference key class, so one class name covers
     * both sets of keys.
     */
    public static class SharePreferenceKey extends FrameworksAppConstants.SharePreferenceKey  {

        public static final String SERVICE_AGREEMENT = "app_service_agreement";
        public static final String SERVICE_AGREEMENT_CONFIRM_CODE = "service_agreement_confirm_code";

        public static final String IS_GOOGLE_STREET_VIEW_FIRST_SHARE = "is_google_street_view_first_share";

    }

    public static class Key extends AppConstants.Key {

        public static final String SELECTED_MUSIC = "selected_music";

    }

    public static class RequestCode extends AppConstants.RequestCode {

        /**
         * Request code for starting music selection. It must not equal an inherited request code
         * used by the same activity, or onActivityResult could send a result to the wrong branch.
         */
        public static final int START_SELECT_MUSIC = 2000;

    }

    public static class Constants extends AppConstants.Constants {

        public static final String SHARE_LINK_SUCCESS_PAGE_URL = "share_link_success_page_url";
        public static final String SHARE_LINK_SUCCESS_PAGE_THUMBNAIL_URL = "share_link_success_page_thumbnail_url";
        public static final String SHARE_LINK_SUCCESS_PAGE_THUMBNAIL_PATH = "share_link_success_page_thumbnail_path";
        public static final String SHARE_LINK_SUCCESS_PAGE_SHARE_TARGET = "share_link_success_page_share_target";
        public static final String SHARE_LINK_SUCCESS_PAGE_SHAREPARAMS = "share_link_success_page_shareparams";

        /**
         * Each shape constant holds its own name as its value, so it compares equal to that same
         * text when the shape travels as a plain string.
         */
        public static final String SHAPE_16_9 = "SHAPE_16_9";
        public static final String SHAPE_4_3 = "SHAPE_4_3";
        public static final String SHAPE_1_1 = "SHAPE_1_1";
        public static final String SHAPE_3_1 = "SHAPE_3_1";

        //谷歌街景分享入口
        public static final String GOOGLE_STREET_VIEW_INTRODUCTION_URL = "https://support.google.com/contributionpolicy/answer/7422880";

    }

    /**
     * Share failures are negative, which keeps them apart from 0, the value that callers such as
     * Mp4FormatConvertUtil treat as success. The two convert codes are the ones that
     * Mp4FormatConvertUtil posts on failure and on cancel.
     */
    public static class ErrorCode extends AppConstants.ErrorCode {

        //Share
        public static final int SHARE_CREATE_POST_FAIL = -12003;
        public static final int SHARE_FACEBOOK_UPLOAD_FAIL = -12004;
        public static final int SHARE_THIRD_PARTY_APP_CANCEL = -12005;
        public static final int SHARE_CONVERT_FORMAT_FAIL = -12008;
        public static final int SHARE_CONVERT_FORMAT_CANCEL = -12009;
        public static final int SHARE_LOCAL_COPY_FILE_FAIL = -12010;
        public static final int SHARE_LOGIN_CANCEL = -12011;
        public static final int SHARE_LOGIN_FAIL = -12012;
        public static final int SHARE_SHARE_CANCEL = -12013;
        public static final int SHARE_SHARE_FAIL_AIRWORK_INVALID = -12014;
        public static final int SHARE_UMENG_FAIL = -12015;
        public static final int SHARE_GOOGLE_STREET_VIEW_UPLOAD_FAIL = -12016;

    }

}
