/*
 * Declares calls that take no arguments: two GET lookups, and three POSTs that fetch splash,
 * sample and web page data.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface MetaHttpApi {

    @GET("util/v1/fetchIP")
    Observable<InstaApiResult> fetchIP();

    /**
     * These POSTs send no body and no parameters.
     */
    @POST("dev/v1/splash/air")
    Observable<InstaApiResult> updateSplash();

    @POST("dev/v1/sample/air")
    Observable<InstaApiResult> updateSample();

    @POST("dev/v1/webPage/air")
    Observable<InstaApiResult> updateWebPages();

    @GET("util/v1/fetchLocation")
    Observable<InstaApiResult> fetchLocation();
}
