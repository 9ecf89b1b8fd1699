/*
 * Turns settings-screen, logo, switch-mode and SD-card actions into analytics counts. Each static
 * method reports one fixed AnalyticsEvent through UmengAnalytics.count, sometimes with a small map
 * of string attributes. The methods keep no state and need no call order, so callers invoke
 * whichever one matches the action. A few methods pick the event or the attribute value from their
 * argument, and the logo-selection method reads the current logo from AirLogoManager to build its
 * attribute.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;
import com.melsatra.insta360.model.manager.AirLogoManager;
import com.melsatra.insta360.model.manager.model.Logo;
import com.melsatra.insta360.mvp.view.BleConnectActivity;

import java.util.HashMap;
import java.util.List;

public class UmengSettingAnalystic {

	public static void settingSelectLogoComplete() {
		UmengAnalytics.count(AnalyticsEvent.LogoPage_SelectComplete);
	}

	public static void settingAddCustomLogo() {
		UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_AddLogo);
	}

	public static void settingEditCustomLogo() {
		UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_ClickEditLogo);
	}

	public static void settingDeleteCustomLogo() {
		UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_ClickDeleteLogo);
	}

	/**
	 * Each number is turned into text by string concatenation, so angle 90, rotation 0 and alpha
	 * 0.5f are sent as "90", "0" and "0.5".
	 */
	public static void settingEditCustomLogoApply(int angle,int rotation,float alpha) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("Angle",""+angle);
		hashMap.put("Rotation",""+rotation);
		hashMap.put("Alpha",""+alpha);
		UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_EditLogo_Apply,hashMap);
	}

	public static void settingCameraTripleSettingEntered() {
		UmengAnalytics.count(AnalyticsEvent.ClickTripleClickSetting);
	}

	public static void settingSwitchCameraTripleClickMode(int mode) {
		// mode values are the camera's triple-click choices
		switch (mode) {
			case 8:
				UmengAnalytics.count(AnalyticsEvent.SelectTripleClickIsTimelapse);
				break;
			case 5:
				UmengAnalytics.count(AnalyticsEvent.SelectTripleClickIsTimerShooting);
				break;
			case 9:
				UmengAnalytics.count(AnalyticsEvent.SelectTripleClickIsIntervalShooting);
				break;
			case 7:
				UmengAnalytics.count(AnalyticsEvent.SelectTripleClickIsBulletTime);
				break;
		}
	}

	public static void settingStitchEntered() {
		UmengAnalytics.count(AnalyticsEvent.ClickCalibratePage);
	}

	public static void settingDoStitch() {
		UmengAnalytics.count(AnalyticsEvent.ClickStartCalibrate);
	}

	public static void settingStitchSuccess() {
		UmengAnalytics.count(AnalyticsEvent.CalibrateSuccess);
	}

	public static void settingBleRemoteEntered() {
		UmengAnalytics.count(AnalyticsEvent.SelectBluetooth);
	}

	public static void settingBleRemoteConnected() {
		UmengAnalytics.count(AnalyticsEvent.MatchBluetoothSuccess);
	}

	public static void settingDoCameraSDCardFormat() {
		UmengAnalytics.count(AnalyticsEvent.FormatSD);
	}

	public static void settingCameraSDCardFormatSuccess() {
		UmengAnalytics.count(AnalyticsEvent.FormatSDSuccess);
	}

	public static void settingGyroCalibrationEntered() {
		UmengAnalytics.count(AnalyticsEvent.ClickGyroCalirate);
	}

	public static void settingGyroCalibrationSuccess() {
		UmengAnalytics.count(AnalyticsEvent.GyroCalibrateComplete);
	}

	public static void settingDoAppUpgrade() {
		UmengAnalytics.count(AnalyticsEvent.AboutPage_AppUpdate);
	}

	public static void settingDoFirmwareUpgrade() {
		UmengAnalytics.count(AnalyticsEvent.AboutPage_FirmwareUpdate);
	}

	public static void settingFirmwareUpgradeSuccess() {
		UmengAnalytics.count(AnalyticsEvent.FirmwareUpdateSuccess);
	}


	public static void settingPurchase() {
		UmengAnalytics.count(AnalyticsEvent.AboutPage_PurchaseOne);
	}

	/*Switch Page*/
	public static void settingSwitchMode(){
		UmengAnalytics.count(AnalyticsEvent.SwitchMode_Click);
	}

	/**
	 * Counted only when the connection flow started from MainActivitySettingSwitchMode; the same
	 * call from any other start activity records nothing, which keeps this event specific to the
	 * switch page.
	 */
	public static void switchModeConnectBluetooth(BleConnectActivity.BleConnectStartActivity fromActivity){
		if(fromActivity == BleConnectActivity.BleConnectStartActivity.MainActivitySettingSwitchMode){
			UmengAnalytics.count(AnalyticsEvent.SwitchMode_ConnectCamera);
		}
	}

	public static void switchModeConnectBluetoothSuccess(){
		UmengAnalytics.count(AnalyticsEvent.SwitchMode_ConnectCameraSuccess);
	}

	public static void switchModeNeedUpgradeFirmware(){
		UmengAnalytics.count(AnalyticsEvent.SwitchMode_OldFirmware);
	}

	/**
	 * Only toSwitchMode 1 is labelled "android"; every other value, 0 included, is labelled "ios".
	 */
	public static void switchModeClickSwitchBtn(int toSwitchMode){
		HashMap<String,String> map = new HashMap<>();
		if(toSwitchMode == 1){
			map.put("toSwitchmode","android");
		}else{
			map.put("toSwitchmode","ios");
		}
		UmengAnalytics.count(AnalyticsEvent.SwitchMode_ClickSwitch,map);
	}

	/**
	 * Here the test is on 0 instead: currentMode 0 gives "android" and any other value gives
	 * "ios". The same number can therefore yield opposite labels in the two switch events, for
	 * example 0 is "ios" above and "android" here.
	 */
	public static void switchModeSwitchSuccess(int currentMode){
		HashMap<String,String> map = new HashMap<>();
		if(currentMode == 0){
			map.put("toSwitchmode","android");
		}else{
			map.put("toSwitchmode","ios");
		}
		UmengAnalytics.count(AnalyticsEvent.SwitchMode_Success,map);
	}

	/*SD Card Page*/

	public static void sdCardSDClickFormatBtn(){
		UmengAnalytics.count(AnalyticsEvent.SDMode_SettingPageClickFormat);
	}

	public static void sdCardFormatSuccess(){
		UmengAnalytics.count(AnalyticsEvent.SDMode_FormatSuccess);
	}

	public static void settingClickSettingTab(){
		UmengAnalytics.count(AnalyticsEvent.SettingPage_Enter);
	}

	public static void settingBindFbAccount(){
		UmengAnalytics.count(AnalyticsEvent.SettingPage_BindFbAccount);
	}

	public static void settingBindWeiboAccount(){
		UmengAnalytics.count(AnalyticsEvent.SettingPage_BindWeiboAccount);
	}

	/**
	 * Custom logos are reported by their 1-based position in the custom list, while other logos
	 * are reported by their logo id.
	 */
	public static void settingselecttLogo(){
		Logo mCurrentLogo = AirLogoManager.getInstance().getCurrentLogo();
		HashMap<String,String> hashMap = new HashMap<>();
		if(mCurrentLogo.isCustomLogo()){
			List<Logo> logoList = AirLogoManager.getInstance().getLogoList(Logo.LogoType.CUSTOM);
			// Matching is by logo id, so a custom logo third in the list (i = 2) is sent as "3".
			// If no id matches, the map stays empty and the event is still counted without a
			// "logo" attribute.
			for (int i = 0; i < logoList.size(); i++) {
				if(mCurrentLogo.getLogoId().equals(logoList.get(i).getLogoId())){
					hashMap.put("logo",(i+1)+"");
					break;
				}
			}
		}else{
			hashMap.put("logo",mCurrentLogo.getLogoId());
		}
		UmengAnalytics.count(AnalyticsEvent.SettingPage_SelectLogo,hashMap);
	}

	public static void sdCardConfirmFormat(){
		UmengAnalytics.count(AnalyticsEvent.SDMode_ClickFormat);
	}


	/**
	 * True counts the 2.5K 60fps event and false the 4K 30fps event, so each call records exactly
	 * one of the two.
	 */
	public static void setting60FPS(boolean isOpen){
		if(isOpen){
			UmengAnalytics.count(AnalyticsEvent.VideoSelect2_5K60fps);
		}else{
			UmengAnalytics.count(AnalyticsEvent.VideoSelect4K30fps);
		}
	}

	public static void settingStitchError(){
		UmengAnalytics.count(AnalyticsEvent.SharePage_StitchError);
	}

	/**
	 * Uses the same Angle and Rotation string attributes as the apply event, but without Alpha.
	 */
	public static void settingSelectCustomLogoClickNextBtn(int angle,int rotation){
		HashMap<String,String> hashMap = new HashMap<>();
		hashMap.put("Angle",""+angle);
		hashMap.put("Rotation",""+rotation);
		UmengAnalytics.count(AnalyticsEvent.LogoChoosePage_SelectPhoto_ClickNext,hashMap);
	}




}
