/*
 * Declares upgrade calls for the app, the firmware and the service agreement, each posting a
 * JSONObject body under dev/v1.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface UpgradeHttpApi {

    @POST("dev/v1/upgrade/air")
    Observable<InstaApiResult> upgradeApp(@Body JSONObject body);

    @POST("dev/v1/webPage/getLatestServiceAgreement")
    Observable<InstaApiResult> upgradeServiceAgreement(@Body JSONObject body);

    /**
     * 同意用户协议
     */
    @POST("dev/v1/webPage/recordServiceAgreement")
    Observable<InstaApiResult> recoredServiceAgreement(@Body JSONObject body);

    /**
     * The firmware check and the app check share the upgrade prefix and differ only in the final
     * path segment.
     */
    @POST("dev/v1/upgrade/air_firmware")
    Observable<InstaApiResult> upgradeFirmware(@Body JSONObject body);
}
