/*
 * Declares the remote service's HTTP endpoints as a Retrofit interface. Each method becomes one
 * request: its method annotation gives the verb and path, and its parameter annotations put each
 * argument into the query string, a form body, a converted body, a header or a path segment. Every
 * method returns an rx Observable of InstaApiResult, the shared envelope that
 * AirRxNetworkHelper.pack schedules, times out and turns into a typed result or an InstaApiError.
 * Primitive parameters are always sent, so an optional field is left out by calling an overload
 * that does not declare it.
 */
package com.melsatra.insta360.model.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit generates the implementation at runtime, and with an rx adapter the request for a call
 * goes out only when the returned Observable is subscribed.
 */
public interface AirHttpApi {

    /**
     * activate device.
     *
     */
    @POST("/device/v1/common/activate")
    @FormUrlEncoded
    Observable<InstaApiResult> activate(
            @Field("serial") String serial,
            @Field("device_type") String device_type
    );

    /**
     * check whether device is activated.
     *
     */
    @GET("/device/v1/common/isActivated")
    Observable<InstaApiResult> isActivate(@Query("serial") String serial);

    /**
     * register.
     *
     */
    @POST("/account/v1/signup")
    @FormUrlEncoded
    Observable<InstaApiResult> signup(
            @Field("username") String username,
            @Field("password") String password,
            @Field("source") String source
    );

    /**
     * sign in.
     *
     */
    @POST("/account/v1/signin")
    @FormUrlEncoded
    Observable<InstaApiResult> signin(
            @Field("username") String username,
            @Field("password") String password
    );


    /**
     * set account profile.
     *
     */
    @POST("/account/v1/setProfile")
    @FormUrlEncoded
    Observable<InstaApiResult> setProfileWithoutGender(
            @Field("nickname") String nickName,
            @Field("description") String des,
            @Field("avatar") String avatar,
            @Field("email") String email
    );

    /**
     * set account profile.
     *
     */
    @POST("/account/v1/setProfile")
    @FormUrlEncoded
    Observable<InstaApiResult> setProfile(
            @Field("gender") int gender,
            @Field("nickname") String nickName,
            @Field("description") String des,
            @Field("avatar") String avatar,
            @Field("email") String email
    );

    /**
     * get account profile.
     *
     */
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Query("user_id") int uId);


    /**
     * get unread count of notice.
     *
     */
    @GET("/notice/v1/getUnreadCount")
    Observable<InstaApiResult> getUnreadCount();


    /**
     * list unread notice.
     *
     */
    @GET("/notice/v1/listUnread")
    Observable<InstaApiResult> listUnread();


    /**
     * set read.
     *
     */
    @POST("/notice/v1/setRead")
    @FormUrlEncoded
    Observable<InstaApiResult> setRead(@Field("notice_ids") String commaDelimitedIds);

    /**
     * list user notice.
     *
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("page_size") int page_size);

    /**
     * list user notice.
     *
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("timestamp") long timestamp,
                                              @Query("page_size") int page_size);


    /**
     * create  comment.
     *
     */
    @POST("share/v1/comment/create")
    @FormUrlEncoded
    Observable<InstaApiResult> createCommentWithoutParentId(
            @Field("post_id") String post_id,
            @Field("content") String content
    );

    /**
     * create  comment.
     *
     */
    @POST("share/v1/comment/create")
    @FormUrlEncoded
    Observable<InstaApiResult> createComment(
            @Field("post_id") String post_id,
            @Field("content") String content,
            @Field("parent_id") int parent_id
    );


    /**
     * delete comment.
     *
     */
    @POST("share/v1/comment/delete")
    @FormUrlEncoded
    Observable<InstaApiResult> deleteComment(
            @Field("comment_id") int comment_id
    );

    /**
     * get comments.
     *
     */
    @GET("share/v1/comment/getComments")
    Observable<InstaApiResult> getComments(
            @Query("post_id") String post_id,
            @Query("page_number") int page_number,
            @Query("page_size") int page_size,
            @Query("desc") boolean desc
    );

    /**
     * The leading slash makes this path resolve from the host root. With a base URL path of /api/,
     * the request goes to /share/v1/checkRecoverCount, while a slash-less path like the one on
     * generateUploadKey would go to /api/share/v1/... instead.
     */
    @GET("/share/v1/checkRecoverCount")
    Observable<InstaApiResult> checkRecoverCount(@Query("serial") String serial);

    /**
     * The Content-Type argument replaces the media type the body converter would give the
     * JSONObject, so the caller chooses how the body is labelled; no form encoding is involved
     * because the payload is a body, not fields.
     */
    @POST("share/v1/creation/generateUploadKey")
    Observable<InstaApiResult> generateUploadKey(
            @Header("Content-Type") String type,
            @Body JSONObject jo
    );

    /**
     * The whole JSONObject becomes the request body through the converter configured on the
     * Retrofit instance; unlike generateUploadKey, the media type is left to that converter.
     */
    @POST("/share/v1/create")
    Observable<InstaApiResult> createPost(@Body JSONObject jo);

    /**
     * photo_count and video_count are primitives, so a zero count is still sent as 0 rather than
     * being left out of the query.
     */
    @GET("/community/v1/checkOpen")
    Observable<InstaApiResult> checkOpen(@Query("photo_count") int photoCount,
                                         @Query("video_count") int videoCount,
                                         @Query("app") String app,
                                         @Query("app_version") String appVersion);

    /**
     * The value fills the {url} segment and is URL-encoded first, so a slash or question mark
     * inside it stays within that one segment instead of adding path levels or starting a query.
     */
    @GET("share/v1/info/{url}")
    Observable<InstaApiResult> getPostInfo(@Path("url") String url);

    @GET("share/v1/meta/getRecommendTags")
    Observable<InstaApiResult> getRecommendTags();

    /**
     * Both arguments go in the query string, so a call with "sky" and 10 requests
     * share/v1/tag/search?value=sky&size=10 under the base path.
     */
    @GET("share/v1/tag/search")
    Observable<InstaApiResult> getSearchTags(@Query("value") String value,
                                             @Query("size") int size);

    @GET("share/v1/tag/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendTags(@Query("size") int size);

    /**
     * This record takes a JSONObject body and POSTs it; the record below takes a String and sends
     * a GET to a different path, and Java picks between them by argument type.
     */
    @POST("share/v1/platforms/record")
    Observable<InstaApiResult> record(@Body JSONObject jo);

    @GET("util/v1/fetchIP")
    Observable<InstaApiResult> fetchIP();

    @GET("util/v1/fetchLocation")
    Observable<InstaApiResult> fetchLocation();

    @GET("vcall/v1/meta/getTurnServers")
    Observable<InstaApiResult> getTurnServers();

    /**
     * Form-encoded POST with serial as its only field, whereas checkRecoverCount passes the same
     * kind of value in the query of a GET.
     */
    @POST("share/v1/recover")
    @FormUrlEncoded
    Observable<InstaApiResult> recover(@Field("serial") String serial);

    /**
     * user_id is an int, so the request always carries a number for it; the leading slash again
     * resolves from the host root.
     */
    @GET("/share/v1/getUserPopularShare")
    Observable<InstaApiResult> getUserPopularShare(@Query("user_id") int user_id);

    /**
     * page_number and page_size select a page; listUserShare and listUserLikeShare send the same
     * pair plus a user_id, while the My variants send no user id.
     */
    @GET("share/v1/listMyShare")
    Observable<InstaApiResult> listMyShare(@Query("page_number") int page_number,
                                           @Query("page_size") int page_size);

    @GET("share/v1/listUserShare")
    Observable<InstaApiResult> listUserShare(@Query("page_number") int page_number,
                                             @Query("page_size") int page_size,
                                             @Query("user_id") int user_id);

    @GET("share/v1/listUserLikeShare")
    Observable<InstaApiResult> listUserLikeShare(@Query("page_number") int page_number,
                                                 @Query("page_size") int page_size,
                                                 @Query("user_id") int user_id);

    @GET("share/v1/listMyUnlistShare")
    Observable<InstaApiResult> listMyUnlistShare(@Query("page_number") int page_number,
                                                 @Query("page_size") int page_size);

    /**
     * Same value and size query pair as getSearchTags, sent under account/v1 instead of share/v1.
     */
    @GET("account/v1/search")
    Observable<InstaApiResult> getSearchUsers(@Query("value") String value, @Query("size") int size);

    @GET("account/v1/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendUsers(@Query("size") int size);

    /**
     * The Java parameter is named value, but it is sent under the query key tag.
     */
    @GET("share/v1/tag/info")
    Observable<InstaApiResult> getSearchTagInfo(@Query("tag") String value);

    /**
     * post_id is URL-encoded into the path; checkLike, doLike and undoLike use the same shape,
     * each a GET with the id only in the path and no query or body.
     */
    @GET("share/v1/like/getLikeCount/{post_id}")
    Observable<InstaApiResult> getLikeCount(@Path("post_id") String post_id);

    @GET("share/v1/like/doLike/{post_id}")
    Observable<InstaApiResult> doLike(@Path("post_id") String post_id);

    @GET("share/v1/like/checkLike/{post_id}")
    Observable<InstaApiResult> checkLike(@Path("post_id") String post_id);

    @GET("share/v1/like/undoLike/{post_id}")
    Observable<InstaApiResult> undoLike(@Path("post_id") String post_id);

    @FormUrlEncoded
    @POST("share/v1/setPublic")
    Observable<InstaApiResult> setPublic(@Field("post_id") String post_id,
                                         @Field("public") boolean isPublic);

    @GET("account/v1/checkType")
    Observable<InstaApiResult> checkType(@Query("username") String username);

    @GET("account/v1/checkToken")
    Observable<InstaApiResult> checkToken();

    /**
     * password_tag is the only value sent, in the query string.
     */
    @GET("account/v1/refreshToken")
    Observable<InstaApiResult> refreshToken(@Query("password_tag") String password_tag);

    /**
     * email and type go in the form body; resetPassword below sends a captcha field alongside
     * username and password.
     */
    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> sendCaptcha(@Field("email") String email, @Field("type") String type);

    @FormUrlEncoded
    @POST("account/v1/resetPassword")
    Observable<InstaApiResult> resetPassword(@Field("username") String username,
                                             @Field("password") String password,
                                             @Field("captcha") String captcha);

    @POST("account/v1/signout")
    Observable<InstaApiResult> signout();

    @POST("account/v1/bind/signin")
    @FormUrlEncoded
    Observable<InstaApiResult> bindSignIn(
            @Field("platform") String platform,
            @Field("token") String token,
            @Field("user_data") String user_data);

    /**
     * All seven values are strings in one form body, each keyed by its field name, so their order
     * here does not affect the request.
     */
    @POST("account/v1/bind/doBind")
    @FormUrlEncoded
    Observable<InstaApiResult> doBind(
            @Field("platform") String platform,
            @Field("token") String token,
            @Field("bind_name") String bind_name,
            @Field("username") String username,
            @Field("source") String source,
            @Field("password") String password,
            @Field("avatar") String avatar);

    @GET("account/v1/getAvatarUploadInfo")
    Observable<InstaApiResult> getAvatarUploadInfo();

    @POST("dev/v1/record/facebookBinding")
    Observable<InstaApiResult> facebookBinding(@Body JSONObject jo);

    @POST("dev/v1/webPage/recordServiceAgreement")
    Observable<InstaApiResult> recoredServiceAgreement(@Body JSONObject jo);

    /**
     * Both feed overloads share one path: this one adds feeds_time as a long query parameter, and
     * the single-argument form below is the way to leave feeds_time out.
     */
    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int size,
                                    @Query("feeds_time") long feeds_time);

    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int size);

    /**
     * These two-argument forms send only tag and page_size; the three-argument overloads below add
     * post_id to the same paths.
     */
    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag,
                                                 @Query("page_size") int size);

    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag,
                                                  @Query("page_size") int size);

    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag,
                                                 @Query("page_size") int size,
                                                 @Query("post_id") String post_id);

    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag,
                                                  @Query("page_size") int size,
                                                  @Query("post_id") String post_id);

    /**
     * post_id fills the path and no query is sent; the leading slash resolves from the host root.
     */
    @GET("/share/v1/visit/record/{post_id}")
    Observable<InstaApiResult> record(@Path("post_id") String post_id);

    /**
     * post_id goes in the path and platform in the query, so "p1" and "x" become
     * /share/v1/shareOut/record/p1?platform=x from the host root.
     */
    @GET("/share/v1/shareOut/record/{post_id}")
    Observable<InstaApiResult> recordShareOut(@Path("post_id") String post_id,
                                              @Query("platform") String platform);

    @GET("/share/v1/peek/record/{post_id}")
    Observable<InstaApiResult> recordStayTime(@Path("post_id") String post_id);

    @GET("/share/v1/click/record/{post_id}")
    Observable<InstaApiResult> recordClick(@Path("post_id") String post_id);

    /**
     * Leading-slash path with a converted JSONObject body, so it is not placed under the base
     * URL's path.
     */
    @POST("/app/v1/common/record/uploadCaptureItems")
    Observable<InstaApiResult> recordCaptureItems(@Body JSONObject jo);

    /**
     * All three values travel as form fields in one POST body.
     */
    @FormUrlEncoded
    @POST("operation/v1/report")
    Observable<InstaApiResult> report(@Field("type") String type,
                                      @Field("target") String target,
                                      @Field("content") String content);

    /**
     * doFollow and undoFollow are form POSTs of an int user_id, while checkFollow below sends the
     * same id as a GET query parameter.
     */
    @FormUrlEncoded
    @POST("follow/v1/doFollow")
    Observable<InstaApiResult> doFollow(@Field("user_id") int user_id);

    @FormUrlEncoded
    @POST("follow/v1/undoFollow")
    Observable<InstaApiResult> undoFollow(@Field("user_id") int user_id);

    @GET("follow/v1/checkFollow")
    Observable<InstaApiResult> checkFollow(@Query("user_id") int user_id);

    /**
     * The User variants take a user_id before the paging pair; the My variants below send only
     * page_number and page_size.
     */
    @GET("follow/v1/getUserFollower")
    Observable<InstaApiResult> getUserFollower(@Query("user_id") int user_id,
                                               @Query("page_number") int page_number,
                                               @Query("page_size") int page_size);

    @GET("follow/v1/getMyFollower")
    Observable<InstaApiResult> getMyFollower(@Query("page_number") int page_number,
                                             @Query("page_size") int page_size);

    @GET("follow/v1/getUserFollows")
    Observable<InstaApiResult> getUserFollows(@Query("user_id") int user_id,
                                              @Query("page_number") int page_number,
                                              @Query("page_size") int page_size);

    @GET("follow/v1/getMyFollows")
    Observable<InstaApiResult> getMyFollows(@Query("page_number") int page_number,
                                            @Query("page_size") int page_size);

    @GET("follow/v1/getRecommend")
    Observable<InstaApiResult> getFeedRecommendUser();

    /**
     * A GET with no parameters, so nothing identifies the caller beyond what the shared client
     * setup adds to every request.
     */
    @GET("follow/v1/followOfficial")
    Observable<InstaApiResult> doFollowOfficial();

    /**
     * This variant sends page_size and an int queue_index, whereas recentWithoutToken on the same
     * path sends page_size, post_id and a string queue; page_size is the only query key they
     * share.
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutPostIdToken(@Query("page_size") int page_size,
                                                        @Query("queue_index") int queue_index);

    @GET("community/v1/content/popular")
    Observable<InstaApiResult> popularWithoutPostIdToken(@Query("page_size") int page_size);

    /**
     * post_id and queue are references, unlike the primitive queue_index above, so the caller
     * supplies their values as text.
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutToken(@Query("page_size") int page_size,
                                                  @Query("post_id") String post_id,
                                                  @Query("queue") String queue);

    @GET("community/v1/content/popular")
    Observable<InstaApiResult> popularWithoutToken(@Query("page_size") int page_size,
                                                   @Query("post_id") String post_id);


    /**
     * The {app} value is URL-encoded into the last path segment; the other methods with an {app}
     * segment fill the same kind of value the same way.
     */
    @GET("/app/v1/common/translation/{app}")
    Observable<InstaApiResult> updateTranslation(@Path("app") String app);

    @GET("app/v1/common/serviceAgreement/{app}")
    Observable<InstaApiResult> upgradeServiceAgreement(@Path("app") String app);

    /**
     * upgrade and upgradeFirmware share the template /app/v1/common/upgrade/{...}; only the
     * placeholder name differs, so the requests differ only by the value passed and the channel
     * query.
     */
    @GET("/app/v1/common/upgrade/{app}")
    Observable<InstaApiResult> upgrade(@Path("app") String app,
                                       @Query("channel") String channel);

    @GET("/app/v1/common/upgrade/{firmware}")
    Observable<InstaApiResult> upgradeFirmware(@Path("firmware") String firmware);

    /**
     * The Java parameter url is sent under the query key named in the annotation, not under "url".
     */
    @GET("/util/v1/weibo/getPanoImage")
    Observable<InstaApiResult> getPanoImage(@Query("weibo_url") String url);

    @GET("app/v1/common/splash/{app}")
    Observable<InstaApiResult> updateSplash(@Path("app") String app);

    @GET("/community/v1/banner")
    Observable<InstaApiResult> banner(@Query("app") String app);

    @GET("app/v1/common/webPage/{app}")
    Observable<InstaApiResult> updateWebPages(@Path("app") String app);

    @GET("app/v1/common/sample/one")
    Observable<InstaApiResult> getGallerySample();

    /**
     * The four-argument overload below adds an entry field; this three-field form leaves entry out
     * of the form body entirely.
     */
    @POST("app/v1/common/record/enterTagResult")
    @FormUrlEncoded
    Observable<InstaApiResult> entryTag(@Field("app") String app,
                                        @Field("tag") String tag,
                                        @Field("entry_type") String type);

    @POST("app/v1/common/record/enterTagResult")
    @FormUrlEncoded
    Observable<InstaApiResult> entryTag(@Field("app") String app,
                                        @Field("tag") String tag,
                                        @Field("entry_type") String type,
                                        @Field("entry") String entry);


    /**
     * app, serial and firmware_version are all sent as form fields of a POST resolved from the
     * host root.
     */
    @POST("/app/v1/common/record/appLaunch")
    @FormUrlEncoded
    Observable<InstaApiResult> recordAppLaunch(@Field("app") String app,
                                               @Field("serial") String serial,
                                               @Field("firmware_version") String firmware_version);

    /**
     * Form-encoded POST carrying post_id as its only field.
     */
    @POST("share/v1/delete")
    @FormUrlEncoded
    Observable<InstaApiResult> deleteShare(@Field("post_id") String post_id);
}
