/*
 * Records login, password-reset and registration steps as analytics counts through
 * UmengAnalytics.count, with each method tied to one AnalyticsEvent. Failure methods attach the
 * caller's message under the key "error", and the registration-success method attaches the login
 * platform under "way". No state is kept, so the methods can be called in any order.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;
import com.melsatra.insta360.model.login.AirThirdPartyLoginManager;

import java.util.HashMap;

public class UmengUserAnalytics {

	/**
	 * These are fixed error-reason labels that callers can pass as failMessage, so that failures
	 * group under stable values.
	 */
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
	 * The message is stored exactly as given, so a null message becomes a null "error" value,
	 * which HashMap allows.
	 */
	public static void countLoginFail(String failMessage) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("error", failMessage);
		UmengAnalytics.count(AnalyticsEvent.User_LoginFailed, hashMap);

	}

	public static void countForgetPwd() {
		UmengAnalytics.count(AnalyticsEvent.User_ClickForgetPwd);
	}

	public static void countResetPwdFail(String failMessage) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("error", failMessage);
		UmengAnalytics.count(AnalyticsEvent.User_ResetPwdFailed, hashMap);
	}

	public static void countResetPwdSuccess() {
		UmengAnalytics.count(AnalyticsEvent.User_ResetPwdSuccess);
	}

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

	public static void countSignupWithEmailFail(String failMessage) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("error", failMessage);
		UmengAnalytics.count(AnalyticsEvent.User_RegisterEmailFailed, hashMap);
	}

	/**
	 * The value of "way" is the enum constant's name, so renaming a LoginPlatform constant changes
	 * the reported value. way must not be null, because name() is called on it.
	 */
	public static void countSignupSuccessWay(AirThirdPartyLoginManager.LoginPlatform way) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("way", way.name());
		UmengAnalytics.count(AnalyticsEvent.User_RegisterSuccess, hashMap);
	}

}
