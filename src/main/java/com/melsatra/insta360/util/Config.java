/*
 * Build-time constants that choose the camera API source, the distribution channel and the
 * analytics debug mode; the two interfaces hold the allowed string values.
 */
package com.melsatra.insta360.util;

public class Config {

	public static final String INSTA_API_SOURCE =
			InstaApiSource.INSTA_ONE;

	public static final boolean NUBIA_NEO_AIR_VERSION = false;

	// 渠道
	public static final String CHANNEL = "";

	// 友盟调试模式
	public static final boolean IS_UMENG_DEBUG_MODE = CHANNEL.equals(AppChannel.UmengDebug);

	public interface AppChannel {
		String Official = "Official";
		String GooglePlay = "GooglePlay";
		String UmengDebug = "UmengDebug";
	}

	public interface InstaApiSource {
		String INSTA_ONE = "one";
		String INSTA_PRO = "pro";
		String INSTA360_AIR = "air";
		String NUBIA_NEOAIR = "air_nubia";
		String HORNOR_VR_CAMERA = "air_huawei";
		String INSTA_NANO = "nano";
		String INSTA_NANOS = "nanos";
		String INSTA_ONE_ANDROID = "one_android";
	}
}
