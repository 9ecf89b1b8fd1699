/*
 * Build settings fixed at compile time: the distribution channel, a debug flag derived from it, a
 * device-variant switch, and the microservice API source. Each setting takes its value from the
 * string constants in the two nested interfaces.
 */
package com.melsatra.insta360one.util;

public class Config {

    // 渠道设置 ####################################################################################

    /**
     * 打包渠道设置
     * <p>
     * Official / GooglePlay / UmengDebug
     */
    public static final String CHANNEL = AppChannel.Official;

    // 版本类型设置 ################################################################################

    /**
     * 是否为 UmengDebug 渠道
     */
    public static final boolean IS_UMENG_DEBUG_MODE = AppChannel.UmengDebug.equals(CHANNEL);
    /**
     * 版本设置
     * <p>
     * false: 官网版
     * true: nubia neo air 版本
     */
    public static final boolean NUBIA_NEO_AIR_VERSION = false;

    // 微服务配置 ##################################################################################

    /**
     * 微服务接口来源设置
     */
    public static final String INSTA_API_SOURCE = InstaApiSource.INSTA_ONE;

    /**
     * The allowed CHANNEL values. IS_UMENG_DEBUG_MODE compares them with equals, so a CHANNEL
     * string must match one of them exactly to take effect.
     */
    public interface AppChannel {
        String Official = "Official";
        String GooglePlay = "GooglePlay";
        String UmengDebug = "UmengDebug";
    }

    /**
     * Source identifiers that INSTA_API_SOURCE picks from; the build currently selects INSTA_ONE,
     * "one".
     */
    public interface InstaApiSource {
        String INSTA_ONE = "one";
        String HORNOR_VR_CAMERA = "air_huawei";
        String NUBIA_NEOAIR = "air_nubia";
        String INSTA_ONE_ANDROID = "one_android";
        String INSTA360_AIR = "air";
        String INSTA_NANO = "nano";
        String INSTA_NANOS = "nanos";
        String INSTA_PRO = "pro";
    }
}
