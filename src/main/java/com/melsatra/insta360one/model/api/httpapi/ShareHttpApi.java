/*
 * Declares the share calls, each posting a JSONObject body. createAlbum, listUserSharePage,
 * createPost, deleteUserShare and facebookBinding also send the X-User-Token header. isMyShare,
 * record, dig, cancelDig, download and select send the body alone.
 */
package com.melsatra.insta360one.model.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface ShareHttpApi {

    @POST("share/v1/album/createAlbum")
    Observable<InstaApiResult> createAlbum(@Body JSONObject json, @Header("X-User-Token") String token);

    @POST("share/v1/userShare/isMyShare")
    Observable<InstaApiResult> isMyShare(@Body JSONObject json);

    @POST("share/v1/userShare/listPage")
    Observable<InstaApiResult> listUserSharePage(@Body JSONObject json, @Header("X-User-Token") String token);

    @POST("share/v1/post/createPost")
    Observable<InstaApiResult> createPost(@Body JSONObject json, @Header("X-User-Token") String token);

    @POST("share/v1/platforms/record")
    Observable<InstaApiResult> record(@Body JSONObject json);

    @POST("share/v1/interaction/dig")
    Observable<InstaApiResult> dig(@Body JSONObject json);

    @POST("share/v1/interaction/cancelDig")
    Observable<InstaApiResult> cancelDig(@Body JSONObject json);

    @POST("share/v1/userShare/download")
    Observable<InstaApiResult> download(@Body JSONObject json);

    @POST("share/v1/userShare/setShareSelectedFlag")
    Observable<InstaApiResult> select(@Body JSONObject json);

    @POST("share/v1/userShare/deleteUserShare")
    Observable<InstaApiResult> deleteUserShare(@Body JSONObject json, @Header("X-User-Token") String token);

    /**
     * This path sits under dev/v1/record rather than share/v1 like the rest, so it resolves
     * against the same base URL under a different prefix.
     */
    @POST("dev/v1/record/facebookBinding")
    Observable<InstaApiResult> facebookBinding(@Body JSONObject json, @Header("X-User-Token") String token);
}
