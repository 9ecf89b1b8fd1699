/*
 * Declares the Retrofit endpoints for accounts, app and firmware upgrades, the community feed,
 * posts, comments, likes, profiles, notices, follows, tag and user search, and device activation.
 * Each method returns an RxJava Observable that emits the server's InstaApiResult envelope once
 * the request runs on subscription. Paths that begin with a slash resolve from the host root,
 * while the others are appended to the base URL's path, and both forms appear here. Where a
 * numeric parameter is optional, the interface declares a separate overload without it, since an
 * int or long cannot be null and so cannot be dropped from a request the way a null String can.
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
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Several method pairs hit the same endpoint and differ only in which query or form fields they
 * send. The method name or argument list chooses the variant, not the path.
 */
public interface AirHttpApi {
    /*******************************************Community*************************************************/

    // 签到
    @POST("/account/v1/signin")
    @FormUrlEncoded
    Observable<InstaApiResult> signin(
            @Field("username") String username,
            @Field("password") String password);

    /**
     * The leading slash makes this host-rooted: any path segment in the base URL is discarded for
     * this call.
     */
    @GET("/app/v1/common/upgrade/one_android")
    Observable<InstaApiResult> upgrade(@Query("channel") String channel);

    /**
     * Takes no parameters, so nothing here says which device or firmware line the check is for.
     */
    @GET("/app/v1/common/upgrade/one_firmware")
    Observable<InstaApiResult> upgradeFirmware();

    /**
     * Unlike upgrade, this path has no leading slash and extends the base URL's path.
     */
    @GET("app/v1/common/splash/one_android")
    Observable<InstaApiResult> updateSplash();

    /**
     * A relative path, like updateSplash, so it resolves under the base URL's path.
     */
    @GET("app/v1/common/webPage/one_android")
    Observable<InstaApiResult> updateWebPages();

    @FormUrlEncoded
    @POST("/app/v1/common/record/appLaunch")
    Observable<InstaApiResult> recordAppLaunch(
            @Field("app") String app,
            @Field("serial") String serial,
            @Field("firmware_version") String firmware_version);

    // 发送验证码
    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> sendCaptcha(@Field("email") String email, @Field("type") String type);

    /**
     * No token is passed as a parameter here, unlike signout and the two-argument getProfile,
     * which set X-User-Token explicitly.
     */
    @GET("account/v1/checkToken")
    Observable<InstaApiResult> checkToken();

    /**
     * The query is named password_tag, the same name LoginUser uses as a preference key for its
     * password tag.
     */
    @GET("account/v1/refreshToken")
    Observable<InstaApiResult> refreshToken(@Query("password_tag") String passwordTag);

    /**
     * A POST with neither body nor form fields; the token travels only in the X-User-Token header,
     * and Retrofit leaves the header out when it is null.
     */
    @POST("account/v1/signout")
    Observable<InstaApiResult> signout(@Header("X-User-Token") String userToken);

    /**
     * A host-rooted path, unlike resetPassword and checkType beside it. The source field is sent
     * next to the credentials in the same form.
     */
    @FormUrlEncoded
    @POST("/account/v1/signup")
    Observable<InstaApiResult> signup(
            @Field("username") String username,
            @Field("password") String password,
            @Field("source") String source);

    /**
     * The captcha travels in the same form as the new password, so both must be in hand before
     * this call.
     */
    @FormUrlEncoded
    @POST("account/v1/resetPassword")
    Observable<InstaApiResult> resetPassword(
            @Field("username") String username,
            @Field("password") String password,
            @Field("captcha") String captcha);

    /**
     * The username goes in the query string, URL-encoded by Retrofit.
     */
    @GET("account/v1/checkType")
    Observable<InstaApiResult> checkType(@Query("username") String username);

    /**
     * Takes no arguments; whatever the server needs to know about the caller is not supplied here.
     */
    @GET("account/v1/getAvatarUploadInfo")
    Observable<InstaApiResult> getAvatarUploadInfo();


    /**
     * Host-rooted, unlike the relative account paths around it.
     */
    @GET("/notice/v1/listUnread")
    Observable<InstaApiResult> listUnread();


    /**
     * Form-encoded POST keyed only by the device serial.
     */
    @POST("share/v1/recover")
    @FormUrlEncoded
    Observable<InstaApiResult> recover(@Field("serial") String serial);


    /**
     * A relative GET with no parameters.
     */
    @GET("util/v1/fetchIP")
    Observable<InstaApiResult> fetchIP();

    /**
     * Like fetchIP, a relative GET with no parameters.
     */
    @GET("util/v1/fetchLocation")
    Observable<InstaApiResult> fetchLocation();

    /************************** File Manage ******************************/
    // 生成上传key
    @POST("share/v1/creation/generateUploadKey")
    Observable<InstaApiResult> generateUploadKey(@Header("Content-Type") String contentType, @Body JSONObject authTokenRequestData);

    // 查询可恢复数量
    @GET("/share/v1/checkRecoverCount")
    Observable<InstaApiResult> checkRecoverCount(@Query("serial") String serial);

    /**************************    Feed    ******************************/
    // Feed
    // PageSize: int
    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int pageSize);

    // Feed
    // PageSize: int
    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int pageSize,
                                    @Query("feeds_time") long feeds_time);

    // 热门内容
    // PageSize: int
    @GET("community/v1/content/popular")
    Observable<InstaApiResult> popularWithoutToken(@Query("page_size") int pageSize,
                                                   @Query("post_id") String post_id);

    // 热门内容
    // PageSize: int
    @GET("community/v1/content/popular")
    Observable<InstaApiResult> popularWithoutPostIdToken(@Query("page_size") int pageSize);

    /**
     * Continues the recent list after a given post_id within a named queue. Both values are
     * Strings, so a null one is simply omitted from the query.
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutToken(@Query("page_size") int pageSize,
                                                  @Query("post_id") String post_id,
                                                  @Query("queue") String queue);


    /**
     * Same endpoint as recentWithoutToken, but it sends queue_index as an int and no post_id. The
     * two variants send different parameter names, so switching between them changes what the
     * server receives, not just which values.
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutPostIdToken(@Query("page_size") int pageSize,
                                                        @Query("queue_index") int queue_index);
    // 查询开放社区 
    @GET("/community/v1/checkOpen")
    Observable<InstaApiResult> checkOpen(@Query("photo_count") int photo_count,
                                         @Query("video_count") int video_count,
                                         @Query("app") String app,
                                         @Query("app_version") String app_version);


    /**************************    Post    ******************************/
    // 获取全景图片
    @GET("/util/v1/weibo/getPanoImage")
    Observable<InstaApiResult> getPanoImage(@Query("weibo_url") String weibo_url);

    // 获取推荐标签
    @GET("share/v1/meta/getRecommendTags")
    Observable<InstaApiResult> getRecommendTags();

    // 创建分享
    @POST("/share/v1/create")
    Observable<InstaApiResult> createPost(@Body JSONObject jsonObject);

    // 查询分享贴信息
    @GET("share/v1/info/{url}")
    Observable<InstaApiResult> getPostInfo(@Path("url") String url);

    // 举报接口
    @POST("operation/v1/report")
    @FormUrlEncoded
    Observable<InstaApiResult> report(
            @Field("type") String type,
            @Field("target") String target,
            @Field("content") String content);


    // 发表评论
    @POST("share/v1/comment/create")
    @FormUrlEncoded
    Observable<InstaApiResult> createComment(
            @Field("post_id") String postId,
            @Field("content") String content,
            @Field("parent_id") int parentId);

    // 发表评论(无父评论)
    @POST("share/v1/comment/create")
    @FormUrlEncoded
    Observable<InstaApiResult> createCommentWithoutParentId(
            @Field("post_id") String postId,
            @Field("content") String content);


    // 获取评论
    @GET("share/v1/comment/getComments")
    Observable<InstaApiResult> getComments(
            @Query("post_id") String postId,
            @Query("page_number") int pageNum,
            @Query("page_size") int pageSize,
            @Query("desc") boolean descending);

    // 设置公开
    @POST("share/v1/setPublic")
    @FormUrlEncoded
    Observable<InstaApiResult> setPublic(
            @Field("post_id") String postId,
            @Field("public") boolean isPublic);

    // 删除评论
    @POST("share/v1/comment/delete")
    @FormUrlEncoded
    Observable<InstaApiResult> deleteComment(
            @Field("comment_id") int commentId);

    // 删除分享贴
    @POST("share/v1/delete")
    @FormUrlEncoded
    Observable<InstaApiResult> deleteShare(
            @Field("post_id") String postId);


    // 点赞
    @GET("share/v1/like/doLike/{post_id}")
    Observable<InstaApiResult> doLike(
            @Path("post_id") String postId);

    // 取消点赞
    @GET("share/v1/like/undoLike/{post_id}")
    Observable<InstaApiResult> undoLike(
            @Path("post_id") String postId);

    // 获取赞个数
    @GET("share/v1/like/getLikeCount/{post_id}")
    Observable<InstaApiResult> getLikeCount(
            @Path("post_id") String postId);

    // 查询是否点赞
    @GET("share/v1/like/checkLike/{post_id}")
    Observable<InstaApiResult> checkLike(
            @Path("post_id") String postId);
    /**************************    Profile    ******************************/


    // 获取个人信息.
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Query("user_id") int userId);


    /**
     * Same endpoint as the one-argument getProfile, but it sets X-User-Token explicitly for this
     * request.
     */
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Header("X-User-Token") String userToken,
                                          @Query("user_id") int userId);


    // 设置性别, 昵称, 个人简介, 头像, 邮箱
    // Gender: int, Nickname: string, Description: string, Avatar: string, Email: string
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfile(
            @Field("gender") int gender,
            @Field("nickname") String nickname,
            @Field("description") String description,
            @Field("avatar") String avatar,
            @Field("email") String email);

    // 设置昵称, 个人简介, 头像, 邮箱
    // Nickname: string, Description: string, Avatar: string, Email: string
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfileWithoutGender(
            @Field("nickname") String nickname,
            @Field("description") String description,
            @Field("avatar") String avatar,
            @Field("email") String email);

    /**
     * Pages notices by a timestamp cursor; the long cannot be null, so a request without a cursor
     * uses the overload below.
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("timestamp") long timestamp,
                                              @Query("page_size") int page_size);

    /**
     * The same endpoint as above, sending only page_size.
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("page_size") int page_size);


    /**
     * Takes no arguments, like listUnread.
     */
    @GET("/notice/v1/getUnreadCount")
    Observable<InstaApiResult> getUnreadCount();

    /**
     * All notice ids go in one form field as a single string; their joined format is not defined
     * by this interface.
     */
    @POST("/notice/v1/setRead")
    @FormUrlEncoded
    Observable<InstaApiResult> setRead(@Field("notice_ids") String notice_ids);


    /**************************    Relation    ******************************/

    // 记录访问
    @GET("/share/v1/visit/record/{post_id}")
    Observable<InstaApiResult> record(@Path("post_id") String postId);


    // 记录停留
    @GET("/share/v1/peek/record/{post_id}")
    Observable<InstaApiResult> recordStayTime(@Path("post_id") String postId);


    // 记录点击
    @GET("/share/v1/click/record/{post_id}")
    Observable<InstaApiResult> recordClick(@Path("post_id") String postId);

    // 记录分享出去
    @GET("/share/v1/shareOut/record/{post_id}")
    Observable<InstaApiResult> recordShareOut(@Path("post_id") String postId,
                                              @Query("platform") String platform);


    // 获取用户热门分享
    @GET("/share/v1/getUserPopularShare")
    Observable<InstaApiResult> getUserPopularShare(@Query("user_id") int user_id);

    // 获取我的关注
    @GET("follow/v1/getMyFollows")
    Observable<InstaApiResult> getMyFollows(@Query("page_number") int pageNum,
                                            @Query("page_size") int pageSize);


    // 取消关注
    @POST("follow/v1/undoFollow")
    @FormUrlEncoded
    Observable<InstaApiResult> undoFollow(@Field("user_id") int followUserId);

    // 查询是否关注用户
    @GET("follow/v1/checkFollow")
    Observable<InstaApiResult> checkFollow(@Query("user_id") int userId);

    // 关注官方账号
    @GET("follow/v1/followOfficial")
    Observable<InstaApiResult> doFollowOfficial();

    // 关注
    @POST("follow/v1/doFollow")
    @FormUrlEncoded
    Observable<InstaApiResult> doFollow(@Field("user_id") int followUserId);


    /**
     * Page-number paging, like listMyShare, using the same two query names.
     */
    @GET("share/v1/listMyUnlistShare")
    Observable<InstaApiResult> listMyUnlistShare(@Query("page_number") int pageNum,
                                                 @Query("page_size") int pageSize);

    /**
     * Page-number paging; no user id is sent, unlike listUserShare.
     */
    @GET("share/v1/listMyShare")
    Observable<InstaApiResult> listMyShare(@Query("page_number") int pageNum,
                                           @Query("page_size") int pageSize);


    /**
     * Lists follows for the given user id, with page-number paging.
     */
    @GET("follow/v1/getUserFollows")
    Observable<InstaApiResult> getUserFollows(@Query("user_id") int userId,
                                              @Query("page_number") int pageNum,
                                              @Query("page_size") int pageSize);


    /**
     * The counterpart of getUserFollower without a user id.
     */
    @GET("follow/v1/getMyFollower")
    Observable<InstaApiResult> getMyFollower(@Query("page_number") int pageNum,
                                             @Query("page_size") int pageSize);


    /**
     * Same paging parameters as getUserFollows, with the user id first.
     */
    @GET("follow/v1/getUserFollower")
    Observable<InstaApiResult> getUserFollower(@Query("user_id") int userId,
                                               @Query("page_number") int pageNum,
                                               @Query("page_size") int pageSize);

    /**
     * The user id comes after the paging values here, unlike in getUserFollows; the argument order
     * differs even though the query names match.
     */
    @GET("share/v1/listUserShare")
    Observable<InstaApiResult> listUserShare(@Query("page_number") int pageNum,
                                             @Query("page_size") int pageSize,
                                             @Query("user_id") int userId);

    /**
     * The same argument order as listUserShare: page number, page size, then user id.
     */
    @GET("share/v1/listUserLikeShare")
    Observable<InstaApiResult> listUserLikeShare(@Query("page_number") int pageNum,
                                                 @Query("page_size") int pageSize,
                                                 @Query("user_id") int userId);


    // 获取推荐用户
    @GET("follow/v1/getRecommend")
    Observable<InstaApiResult> getFeedRecommendUser();


    /**
     * The tag is sent as a query value, so Retrofit URL-encodes characters such as spaces.
     */
    @GET("share/v1/tag/info")
    Observable<InstaApiResult> getSearchTagInfo(@Query("tag") String tag);


    /**
     * A first request without a post_id cursor; the overload below adds one.
     */
    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag,
                                                 @Query("page_size") int pageSize);

    /**
     * Adds a post_id cursor to the request above. Since post_id is a String, passing null would
     * also omit it.
     */
    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag,
                                                 @Query("page_size") int pageSize,
                                                 @Query("post_id") String post_id);


    /**
     * A popular-posts request without a cursor; it mirrors getTagRecentPosts.
     */
    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag,
                                                  @Query("page_size") int pageSize);


    /**
     * Adds the post_id cursor, as the recent overload does.
     */
    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag,
                                                  @Query("page_size") int pageSize,
                                                  @Query("post_id") String post_id);


    /**
     * The size query caps how many tags are asked for.
     */
    @GET("share/v1/tag/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendTags(@Query("size") int size);


    /**
     * The same size query as getSearchRecommendTags, but under the account service path.
     */
    @GET("account/v1/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendUsers(@Query("size") int size);


    // 搜索用户
    @GET("account/v1/search")
    Observable<InstaApiResult> getSearchUsers(@Query("value") String value,
                                              @Query("size") int size);

    // 搜索标签
    @GET("share/v1/tag/search")
    Observable<InstaApiResult> getSearchTags(@Query("value") String value,
                                             @Query("size") int size);


    /**
     * A relative GET with no parameters.
     */
    @GET("vcall/v1/meta/getTurnServers")
    Observable<InstaApiResult> getTurnServers();

    /**
     * The app name goes in the app query parameter.
     */
    @GET("/community/v1/banner")
    Observable<InstaApiResult> banner(
            @Query("app") String appName);

    /**
     * A relative GET with no parameters.
     */
    @GET("app/v1/common/sample/one")
    Observable<InstaApiResult> getGallerySample();

    /**
     * Host-rooted form POST sending the device serial and device type.
     */
    @POST("/device/v1/common/activate")
    @FormUrlEncoded
    Observable<InstaApiResult> activate(@Field("serial") String serial,
                                                     @Field("device_type") String device_type);

    /**
     * Host-rooted GET; the serial goes in the query string rather than a form.
     */
    @GET("/device/v1/common/isActivated")
    Observable<InstaApiResult> isActivate(@Query("serial") String serial);

    /**
     * Signs in through a bound platform, sending its token and user data as form fields; a null
     * field is left out of the form.
     */
    @POST("account/v1/bind/signin")
    @FormUrlEncoded
    Observable<InstaApiResult> bindSignIn(
            @Field("platform") String platform,
            @Field("token") String token,
            @Field("user_data") String user_data);

    /**
     * Binding sends the platform token together with account name, password, source and avatar in
     * one form; the account argument is sent under the field name username.
     */
    @POST("account/v1/bind/doBind")
    @FormUrlEncoded
    Observable<InstaApiResult> doBind(
            @Field("platform") String platform,
            @Field("token") String token,
            @Field("bind_name") String bind_name,
            @Field("username") String account,
            @Field("source") String source,
            @Field("password") String password,
            @Field("avatar") String avatar);

}
