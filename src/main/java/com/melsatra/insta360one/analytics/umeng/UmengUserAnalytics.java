/*
 * Static helpers that record account-flow analytics (login, password reset, signup) through
 * UmengAnalytics, each method sending one AnalyticsEvent; the failure counters and the signup-way
 * counter attach a one-entry map under the key "error" or "way". The three string constants are
 * error labels that callers can pass as the error argument.
 */
package com.melsatra.insta360one.analytics.umeng;

import com.melsatra.insta360one.analytics.AnalyticsEvent;
import com.melsatra.insta360one.analytics.UmengAnalytics;
import com.melsatra.insta360one.model.login.AirThirdPartyLoginManager;

import java.util.HashMap;

public class UmengUserAnalytics {
    
    public static final String NETWORK_ERROR = "NetworkError";
    public static final String EMAIL_FORMAT_ERROR = "EmailFormatError";
    public static final String PASSWORD_FORMAT_ERROR = "PasswordFormatError";

    public static void countSettingLogin() {
        UmengAnalytics.count(AnalyticsEvent.User_EnterLoginPageByClickLogin);
    }

    public static void countShowLoginDialog() {
        UmengAnalytics.count(AnalyticsEvent.User_EnterLoginPageByStartSharing);
    }

    public static void countLoginSuccess() {
        UmengAnalytics.count(AnalyticsEvent.User_LoginSuccess);
    }

    /**
     * The error string goes in as-is; no null check is made here before it is put in the map.
     */
    public static void countLoginFail(String error) {
        HashMap<String, String> map = new HashMap<>();
        map.put("error", error);
        UmengAnalytics.count(AnalyticsEvent.User_LoginFailed, map);
    }

    public static void countForgetPwd() {
        UmengAnalytics.count(AnalyticsEvent.User_ClickForgetPwd);
    }

    public static void countResetPwdFail(String error) {
        HashMap<String, String> map = new HashMap<>();
        map.put("error", error);
        UmengAnalytics.count(AnalyticsEvent.User_ResetPwdFailed, map);
    }

    public static void countResetPwdSuccess() {
        UmengAnalytics.count(AnalyticsEvent.User_ResetPwdSuccess);
    }

    /**
     * Counts User_ClickEmailRegister, while countSignupWithEmail below counts User_ClickRegister.
     */
    public static void countSignup() {
        UmengAnalytics.count(AnalyticsEvent.User_ClickEmailRegister);
    }

    public static void countSignupWithEmail() {
        UmengAnalytics.count(AnalyticsEvent.User_ClickRegister);
    }

    public static void countEmailAlreadySignup() {
        UmengAnalytics.count(AnalyticsEvent.User_EmailAlreadyRegistered);
    }

    public static void countSignupWithEmailSuccess() {
        UmengAnalytics.count(AnalyticsEvent.User_RegisterEmailSuccess);
    }

    public static void countSignupWithEmailFail(String error) {
        HashMap<String, String> map = new HashMap<>();
        map.put("error", error);
        UmengAnalytics.count(AnalyticsEvent.User_RegisterEmailFailed, map);
    }

    /**
     * Sends the platform enum constant's name under "way"; a null way throws NullPointerException
     * at name().
     */
    public static void countSignupSuccessWay(AirThirdPartyLoginManager.LoginPlatform way) {
        HashMap<String, String> map = new HashMap<>();
        map.put("way", way.name());
        UmengAnalytics.count(AnalyticsEvent.User_RegisterSuccess, map);
    }

}
