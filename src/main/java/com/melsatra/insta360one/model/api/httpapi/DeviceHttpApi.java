/*
 * Declares device calls for activation, activation checks, compatibility lookups and the mapping
 * between a device uuid and its serial. Calls with a body post a JSONObject; compatibility_3k and
 * requestBackupSerial post with no body at all.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Paths sit under device/v1/air, except getCompatibility, which uses dev/v1/firmware/air; all are
 * relative to the base URL.
 */
public interface DeviceHttpApi {

    /**
     * Air激活
     */
    @POST("device/v1/air/activate")
    Observable<InstaApiResult> activate(@Body JSONObject body);

    /**
     * 查询设备是否被激活
     */
    @POST("device/v1/air/isActivated")
    Observable<InstaApiResult> isActivated(@Body JSONObject body);

    /**
     * 查询air的兼容性
     */
    @POST("dev/v1/firmware/air")
    Observable<InstaApiResult> getCompatibility(@Body JSONObject body);

    /**
     * 查询air 3K 的兼容性
     */
    @POST("device/v1/air/compatibility_3k")
    Observable<InstaApiResult> compatibility_3k();

    /**
     * 根据设备uuid找到绑定的CSN
     */
    @POST("device/v1/air/findSerialByUUID")
    Observable<InstaApiResult> findSerialByUUID(@Body JSONObject body);

    /**
     * 根据CSN找到绑定的设备uuid
     */
    @POST("device/v1/air/findUUIDBySerial")
    Observable<InstaApiResult> findUUIDBySerial(@Body JSONObject body);

    /**
     * 申请备用CSN号
     */
    @POST("device/v1/air/requestBackupSerial")
    Observable<InstaApiResult> requestBackupSerial();
}
