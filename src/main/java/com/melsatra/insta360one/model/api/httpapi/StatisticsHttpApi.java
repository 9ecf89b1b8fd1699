/*
 * Declares one call that posts a behavior-record JSONObject as the body and returns the wrapped
 * InstaApiResult.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface StatisticsHttpApi {
    @POST("statistics/v1/behavior/recordBehavior")
    Observable<InstaApiResult> recordBehavior(@Body JSONObject body);
}
