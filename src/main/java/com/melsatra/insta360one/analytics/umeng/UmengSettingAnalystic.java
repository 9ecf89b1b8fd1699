/*
 * Reports settings-page actions to Umeng analytics through static methods that keep no state. Most
 * methods make one UmengAnalytics.count call with a fixed AnalyticsEvent. Some build a HashMap of
 * String attributes from their arguments before the call. A few pick which event to send, or
 * whether to send one at all, from an int, boolean or enum argument. settingselecttLogo reads the
 * current selection from the AirLogoManager singleton when it is called, so it reflects whatever
 * logo is active at that moment.
 */
package com.melsatra.insta360one.analytics.umeng;

import com.melsatra.insta360one.analytics.AnalyticsEvent;
import com.melsatra.insta360one.analytics.UmengAnalytics;
import com.melsatra.insta360one.model.manager.AirLogoManager;
import com.melsatra.insta360one.model.manager.model.Logo;
import com.melsatra.insta360one.mvp.view.BleConnectActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 友盟 设置页面事件统计
 */
public class UmengSettingAnalystic {

    /**
     * 设置页面 确认Logo选择
     */
    public static void settingSelectLogoComplete() {
        UmengAnalytics.count(AnalyticsEvent.LogoPage_SelectComplete);
    }

    /**
     * 设置页面 新增自定义Logo
     */
    public static void settingAddCustomLogo() {
        UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_AddLogo);
    }

    /**
     * 设置页面 编辑自定义Logo
     */
    public static void settingEditCustomLogo() {
        UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_ClickEditLogo);
    }

    /**
     * 设置页面 删除自定义Logo
     */
    public static void settingDeleteCustomLogo() {
        UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_ClickDeleteLogo);
    }

    /**
     * 设置页面 应用自定义Logo
     *
     * @param angle    角度
     * @param rotation 旋转
     * @param alpha    透明度
     */
    public static void settingEditCustomLogoApply(int angle, int rotation, float alpha) {
        // Each value is turned into a String with "" + so the map holds only Strings; for example
        // angle 90, rotation 180 and alpha 0.5f record Angle "90", Rotation "180" and Alpha "0.5".
        HashMap<String, String> map = new HashMap<>();
        map.put("Angle", "" + angle);
        map.put("Rotation", "" + rotation);
        map.put("Alpha", "" + alpha);
        UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_EditLogo_Apply, map);
    }

    /**
     * 设置页面 三击设置 进入
     */
    public static void settingCameraTripleSettingEntered() {
        UmengAnalytics.count(AnalyticsEvent.ClickTripleClickSetting);
    }

    /**
     * 设置页面 三击设置 切换三击模式
     */
    public static void settingSwitchCameraTripleClickMode(int tripleClickMode) {
        // Only modes 5, 7, 8 and 9 produce an event, each mapped to the event named in its case.
        // Any other value reaches default and nothing is counted.
        switch (tripleClickMode) {
            case 5:
                UmengAnalytics.count(AnalyticsEvent.SelectTripleClickIsTimerShooting);
                break;
            case 7:
                UmengAnalytics.count(AnalyticsEvent.SelectTripleClickIsBulletTime);
                break;
            case 8:
                UmengAnalytics.count(AnalyticsEvent.SelectTripleClickIsTimelapse);
                break;
            case 9:
                UmengAnalytics.count(AnalyticsEvent.SelectTripleClickIsIntervalShooting);
                break;
            default:
                break;
        }
    }

    /**
     * 设置页面 校准 进入
     */
    public static void settingStitchEntered() {
        UmengAnalytics.count(AnalyticsEvent.ClickCalibratePage);
    }

    /**
     * 设置页面 校准 开始
     */
    public static void settingDoStitch() {
        UmengAnalytics.count(AnalyticsEvent.ClickStartCalibrate);
    }

    /**
     * 设置页面 校准 成功
     */
    public static void settingStitchSuccess() {
        UmengAnalytics.count(AnalyticsEvent.CalibrateSuccess);
    }

    /**
     * 设置页面 蓝牙设置 进入
     */
    public static void settingBleRemoteEntered() {
        UmengAnalytics.count(AnalyticsEvent.SelectBluetooth);
    }

    /**
     * 设置页面 蓝牙设置 连接成功
     */
    public static void settingBleRemoteConnected() {
        UmengAnalytics.count(AnalyticsEvent.MatchBluetoothSuccess);
    }

    /**
     * 设置页面 相机设置 SD卡格式化 开始
     */
    public static void settingDoCameraSDCardFormat() {
        UmengAnalytics.count(AnalyticsEvent.FormatSD);
    }

    /**
     * 设置页面 相机设置 SD卡格式化 成功
     */
    public static void settingCameraSDCardFormatSuccess() {
        UmengAnalytics.count(AnalyticsEvent.FormatSDSuccess);
    }

    /**
     * 设置页面 陀螺校准 进入
     */
    public static void settingGyroCalibrationEntered() {
        UmengAnalytics.count(AnalyticsEvent.ClickGyroCalirate);
    }

    /**
     * 设置页面 陀螺校准 成功
     */
    public static void settingGyroCalibrationSuccess() {
        UmengAnalytics.count(AnalyticsEvent.GyroCalibrateComplete);
    }

    /**
     * 设置页面 APP 升级
     */
    public static void settingDoAppUpgrade() {
        UmengAnalytics.count(AnalyticsEvent.AboutPage_AppUpdate);
    }

    /**
     * 设置页面 固件 升级
     */
    public static void settingDoFirmwareUpgrade() {
        UmengAnalytics.count(AnalyticsEvent.AboutPage_FirmwareUpdate);
    }

    /**
     * 设置页面 固件 升级 成功
     */
    public static void settingFirmwareUpgradeSuccess() {
        UmengAnalytics.count(AnalyticsEvent.FirmwareUpdateSuccess);
    }

    /**
     * 设置页面 360相机 购买
     */
    public static void settingPurchase() {
        UmengAnalytics.count(AnalyticsEvent.AboutPage_PurchaseOne);
    }

    /**
     * 设置页面 进入SwitchMode tab
     */
    public static void settingSwitchMode() {
        UmengAnalytics.count(AnalyticsEvent.SwitchMode_Click);
    }

    /**
     * 在 主界面设置 - "切换Mode"- "连接相机" 页面 点击
     */
    public static void switchModeConnectBluetooth(BleConnectActivity.BleConnectStartActivity startActivity) {
        // Counts only when the start point equals MainActivitySettingSwitchMode. Any other start
        // value, or null, sends nothing, because == on enum references never throws.
        if (startActivity == BleConnectActivity.BleConnectStartActivity.MainActivitySettingSwitchMode) {
            UmengAnalytics.count(AnalyticsEvent.SwitchMode_ConnectCamera);
        }
    }

    /**
     * 在 主界面设置 - "切换Mode"- "连接相机" 页面 连接成功
     */
    public static void switchModeConnectBluetoothSuccess() {
        UmengAnalytics.count(AnalyticsEvent.SwitchMode_ConnectCameraSuccess);
    }

    /**
     * 在 主界面设置 - 切换模式 页面 当前固件低
     */
    public static void switchModeNeedUpgradeFirmware() {
        UmengAnalytics.count(AnalyticsEvent.SwitchMode_OldFirmware);
    }

    /**
     * 在 主界面设置 - "切换Mode"- "切换" 页面 点击切换按钮
     */
    public static void switchModeClickSwitchBtn(int toSwitchmode) {
        HashMap<String, String> map = new HashMap<>();
        // Only 1 is recorded as "android"; every other value, including 0 and negatives, is
        // recorded as "ios".
        if (toSwitchmode == 1) {
            map.put("toSwitchmode", "android");
        } else {
            map.put("toSwitchmode", "ios");
        }
        UmengAnalytics.count(AnalyticsEvent.SwitchMode_ClickSwitch, map);
    }

    /**
     * 在 主界面设置 - "切换Mode"- "切换" 页面 切换模式成功
     */
    public static void switchModeSwitchSuccess(int currentMode) {
        HashMap<String, String> map = new HashMap<>();
        // In this event 0 is recorded as "android" and every other value as "ios", under the same
        // "toSwitchmode" key the click event uses.
        if (currentMode == 0) {
            map.put("toSwitchmode", "android");
        } else {
            map.put("toSwitchmode", "ios");
        }
        UmengAnalytics.count(AnalyticsEvent.SwitchMode_Success, map);
    }

    /**
     * sdcard模式 点击格式化按钮
     */
    public static void sdCardSDClickFormatBtn() {
        UmengAnalytics.count(AnalyticsEvent.SDMode_SettingPageClickFormat);
    }

    /**
     * sdcard模式 格式化成功
     */
    public static void sdCardFormatSuccess() {
        UmengAnalytics.count(AnalyticsEvent.SDMode_FormatSuccess);
    }

    /**
     * 设置页面 设置 tab 点击
     */
    public static void settingClickSettingTab() {
        UmengAnalytics.count(AnalyticsEvent.SettingPage_Enter);
    }

    /**
     * 设置页面 绑定Facebook账号
     */
    public static void settingBindFbAccount() {
        UmengAnalytics.count(AnalyticsEvent.SettingPage_BindFbAccount);
    }

    /**
     * 设置页面 绑定Weibo账号
     */
    public static void settingBindWeiboAccount() {
        UmengAnalytics.count(AnalyticsEvent.SettingPage_BindWeiboAccount);
    }

    /**
     * 设置页面 选择Logo
     */
    public static void settingselecttLogo() {
        // The logo is read here, not passed in, so the event reports whatever AirLogoManager holds
        // as current when this method runs.
        Logo logo = AirLogoManager.getInstance().getCurrentLogo();
        HashMap<String, String> map = new HashMap<>();
        if (logo.isCustomLogo()) {//自定义Logo记录第几个,默认从1开始
            List<Logo> logoList = AirLogoManager.getInstance().getLogoList(Logo.LogoType.CUSTOM);
            // The position is found by comparing logo IDs against the CUSTOM list in order, and
            // the loop stops at the first match. A match at index 2 records "3". If no ID matches,
            // no "logo" entry is added and the event is still counted with an empty map.
            for (int i = 0; i < logoList.size(); i++) {
                if (logo.getLogoId().equals(logoList.get(i).getLogoId())) {
                    map.put("logo", "" + (i + 1));
                    break;
                }
            }
        } else {
            // Non-custom logos are recorded by their logo ID instead of a list position, so the
            // "logo" values for the two kinds do not overlap in meaning.
            map.put("logo", logo.getLogoId());
        }
        UmengAnalytics.count(AnalyticsEvent.SettingPage_SelectLogo, map);
    }

    /**
     * 点击确认格式化(格式化说明页面)
     */
    public static void sdCardConfirmFormat() {
        UmengAnalytics.count(AnalyticsEvent.SDMode_ClickFormat);
    }

    /**
     * 视频 码率 开关
     */
    public static void setting60FPS(boolean is60FPSOn) {
        // The flag chooses between two separate events rather than setting an attribute: true
        // counts VideoSelect2_5K60fps and false counts VideoSelect4K30fps.
        if (is60FPSOn) {
            UmengAnalytics.count(AnalyticsEvent.VideoSelect2_5K60fps);
        } else {
            UmengAnalytics.count(AnalyticsEvent.VideoSelect4K30fps);
        }
    }

    /**
     * 拼接异常
     */
    public static void settingStitchError() {
        UmengAnalytics.count(AnalyticsEvent.SharePage_StitchError);
    }

    /**
     * 设置页面 自定义Logo下一步
     */
    public static void settingSelectCustomLogoClickNextBtn(int angle, int rotation) {
        HashMap<String, String> map = new HashMap<>();
        // Uses the same Angle and Rotation keys and String conversion as
        // settingEditCustomLogoApply, but has no Alpha entry.
        map.put("Angle", "" + angle);
        map.put("Rotation", "" + rotation);
        UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_SelectPhoto_ClickNext, map);
    }

}
