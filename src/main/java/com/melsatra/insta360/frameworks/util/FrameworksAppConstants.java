/*
 * Groups fixed values in nested holders: numeric result codes, storage directory paths and
 * shared-preference key names.
 */
package com.melsatra.insta360.frameworks.util;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class FrameworksAppConstants {

    /**
     * OK is 0 and every failure code is negative.
     */
    public static class ErrorCode {

        public static final int OK = 0; // 正常返回

        public static final int ERROR = -9999; // 代码报错时或未处理的错误

        public static final int NETWORK_ERROR = -9998; // 网络错误

        public static final int DB_ERROR = -9997; // 数据库错误
    }

    /**
     * DIR_MAIN is read from the application config once, when this class is first loaded. A null
     * config at that moment falls back to the default directory. Each derived path appends
     * directly to DIR_MAIN, so it relies on a trailing separator, which the default has.
     */
    public static class Constants {

        public static final int EVENT_ID_DEFAULT = -1;
        public static final int EVENT_ID_INVALID = -2;

        /** 基础目录 */
        public static final String DIR_MAIN = FrameworksApplication.getInstance().getFrameworksConfig() != null ? FrameworksApplication.getInstance().getFrameworksConfig().getAppDirectory() : "/Insta360Default/";
        /** 崩溃日志 */
        public static final String DIR_MAIN_CRASHLOG = DIR_MAIN + "crashlog/";
        /**
         * With the default base this becomes "/Insta360Default/crashlog/instalog/".
         */
        public static final String DIR_MAIN_CRASHLOG_INSTALOG = DIR_MAIN_CRASHLOG + "instalog/";
        public static final String DIR_MAIN_APP = DIR_MAIN + "app/";
        /** 翻译 */
        public static final String DIR_MAIN_APP_TRANSLATE = DIR_MAIN_APP + "translate/";
        public static final String DIR_MAIN_APP_TRANSLATE_DATA = DIR_MAIN_APP_TRANSLATE + "data/";
        public static final String DIR_MAIN_APP_TRANSLATE_TEMP = DIR_MAIN_APP_TRANSLATE + "temp/";
    }

    /**
     * Key names under which settings are stored in shared preferences.
     */
    public static class SharePreferenceKey {

        // app 是否刚安装
        public static final String APP_IS_FIRST_TIME_INSTALL = "app_is_first_time_install";
        // app 翻译版本
        public static final String APP_TRANSLATION_VERSION = "app_translation_version";
        /** 设置 */
        // 语言
        public static final String SETTING_APP_LANGUAGE = "setting_app_language";
    }
}
