/*
 * Declares a call for daily recommendations, posted with a JSONObject body, and a call for one
 * share's details by its id.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface RecommendHttpApi {

    @POST("community/v1/recommend/daily")
    Observable<InstaApiResult> getDailyRecommends(@Body JSONObject json);

    /**
     * share_id is URL-encoded into the path, and the POST carries no body.
     */
    @POST("share/v1/info/{share_id}")
    Observable<InstaApiResult> getDailySelection(@Path("share_id") String share_id);
}
