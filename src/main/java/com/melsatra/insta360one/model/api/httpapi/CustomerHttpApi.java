/*
 * Declares the customer-service calls, each posting a JSONObject as the request body; every call
 * except feedback also sends the user token header.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface CustomerHttpApi {

    @POST("customer/v1/feedback/addFeedback")
    Observable<InstaApiResult> feedback(@Body JSONObject json);

    /**
     * If token is null, Retrofit leaves the X-User-Token header out rather than sending an empty
     * one.
     */
    @POST("customer/v1/customerService/applyUploadKey")
    Observable<InstaApiResult> applyUploadLogKey(@Body JSONObject json, @Header("X-User-Token") String token);

    @POST("customer/v1/customerService/uploadLog")
    Observable<InstaApiResult> uploadLog(@Body JSONObject json, @Header("X-User-Token") String token);

    @POST("customer/v1/customerService/getLink")
    Observable<InstaApiResult> getcustomerServiceLink(@Body JSONObject json, @Header("X-User-Token") String token);

}
