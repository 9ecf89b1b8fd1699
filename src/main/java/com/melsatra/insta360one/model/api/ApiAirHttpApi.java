/*
 * Declares a second Retrofit endpoint set for device activation and serial lookup, upgrade and
 * compatibility checks, statistics, customer-service log upload, feedback, service agreements and
 * share actions. Every path is relative, so each one resolves under the base URL's path. Most
 * calls post a JSON body built by the caller, so the field names live with the callers rather than
 * here.
 */
package com.melsatra.insta360one.model.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiAirHttpApi {

    /**
     * This and getInsta360LiveInfo return a bare JSONObject instead of the InstaApiResult
     * envelope, so they cannot be passed to AirRxNetworkHelper.pack, which expects envelopes.
     */
    @GET("nanolive/auth")
    Observable<JSONObject> checkInsta360LiveToken(@Query("token") String token);

    @GET("nanolive/requestLive")
    Observable<JSONObject> getInsta360LiveInfo(@Query("stream_name") String stream_name);

    /**
     * The whole request content is the caller's JSONObject, sent as the POST body.
     */
    @POST("device/v1/air/activate")
    Observable<InstaApiResult> activate(@Body JSONObject jsonObject);

    @POST("device/v1/air/isActivated")
    Observable<InstaApiResult> isActivated(@Body JSONObject jsonObject);

    /**
     * A POST with no body or fields, so the request carries no device details.
     */
    @POST("device/v1/air/requestBackupSerial")
    Observable<InstaApiResult> requestBackupSerial();

    /**
     * This and findUUIDBySerial do opposite lookups, each driven by a caller-built JSON body.
     */
    @POST("device/v1/air/findSerialByUUID")
    Observable<InstaApiResult> findSerialByUUID(@Body JSONObject jsonObject);

    @POST("device/v1/air/findUUIDBySerial")
    Observable<InstaApiResult> findUUIDBySerial(@Body JSONObject jsonObject);

    /**
     * This and the two calls below share the dev/v1 prefix and take only a JSON body.
     */
    @POST("dev/v1/upgrade/air")
    Observable<InstaApiResult> upgradeApp(@Body JSONObject jsonObject);

    @POST("dev/v1/upgrade/air_firmware")
    Observable<InstaApiResult> upgradeFirmware(@Body JSONObject jsonObject);

    @POST("dev/v1/firmware/air")
    Observable<InstaApiResult> getCompatibility(@Body JSONObject jsonObject);

    /**
     * A relative POST whose event content comes entirely from the caller's JSON body.
     */
    @POST("statistics/v1/behavior/recordBehavior")
    Observable<InstaApiResult> recordBehavior(@Body JSONObject jsonObject);

    @POST("share/v1/platforms/record")
    Observable<InstaApiResult> record(@Body JSONObject jsonObject);

    /**
     * A POST with neither body nor fields.
     */
    @POST("dev/v1/sample/air")
    Observable<InstaApiResult> updateSample();

    /**
     * The user token is sent in X-User-Token beside the JSON body; Retrofit leaves the header out
     * when the token is null.
     */
    @POST("customer/v1/customerService/applyUploadKey")
    Observable<InstaApiResult> applyUploadLogKey(@Body JSONObject jsonObject, @Header("X-User-Token") String authToken);

    /**
     * Same header handling as applyUploadLogKey.
     */
    @POST("customer/v1/customerService/uploadLog")
    Observable<InstaApiResult> uploadLog(@Body JSONObject jsonObject, @Header("X-User-Token") String authToken);

    /**
     * Same body plus X-User-Token pattern as the two log-upload calls.
     */
    @POST("customer/v1/customerService/getLink")
    Observable<InstaApiResult> getcustomerServiceLink(@Body JSONObject jsonObject, @Header("X-User-Token") String authToken);

    /**
     * No token header, unlike the customer-service calls above.
     */
    @POST("customer/v1/feedback/addFeedback")
    Observable<InstaApiResult> feedback(@Body JSONObject jsonObject);

    /**
     * Same relative path and form fields as AirHttpApi.sendCaptcha; which server receives it
     * depends on the base URL this interface is built with.
     */
    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> send(@Field("email") String email, @Field("type") String type);

    /*********************************    facebook    *********************************/
    // 查询是否是分享内容.
    @POST("share/v1/userShare/isMyShare")
    Observable<InstaApiResult> isMyShare(@Body JSONObject jsonObject);

    // 设置下载
    @POST("share/v1/userShare/download")
    Observable<InstaApiResult> download(@Body JSONObject jsonObject);

    // 设置选中
    @POST("share/v1/userShare/setShareSelectedFlag")
    Observable<InstaApiResult> select(@Body JSONObject jsonObject);

    // 删除分享
    @POST("share/v1/userShare/deleteUserShare")
    Observable<InstaApiResult> deleteUserShare(@Body JSONObject jsonObject, @Header("X-User-Token") String authToken);

    // 创建分享相册
    @POST("share/v1/album/createAlbum")
    Observable<InstaApiResult> createAlbum(@Body JSONObject jsonObject, @Header("X-User-Token") String authToken);

    // 提交点赞
    @POST("share/v1/interaction/dig")
    Observable<InstaApiResult> dig(@Body JSONObject jsonObject);

    // 记录facebook绑定
    @POST("dev/v1/record/facebookBinding")
    Observable<InstaApiResult> facebookBinding(@Body JSONObject jsonObject, @Header("X-User-Token") String authToken);

    /**
     * Takes a JSON body from the caller, like recoredServiceAgreement below.
     */
    @POST("dev/v1/webPage/getLatestServiceAgreement")
    Observable<InstaApiResult> upgradeServiceAgreement(@Body JSONObject jsonObject);

    /**
     * The same dev/v1/webPage prefix as upgradeServiceAgreement, with a caller-built JSON body.
     */
    @POST("dev/v1/webPage/recordServiceAgreement")
    Observable<InstaApiResult> recoredServiceAgreement(@Body JSONObject jsonObject);

    // 生成上传key
    @POST("work/v1/upload/generateKey")
    Observable<InstaApiResult> generateKey(@Body JSONObject authTokenRequestData);
}
