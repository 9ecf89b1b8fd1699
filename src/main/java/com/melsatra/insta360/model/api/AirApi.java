/*
 * Exposes the account, profile, post, comment, like, follow, search, notice, device and telemetry
 * endpoints as static methods that each return an rx Observable. Nearly every method asks
 * ApiFactory.getInstaOpenApi for an AirHttpApi and forwards its arguments to the matching
 * interface method. Before forwarding, some methods reshape their input: passwords are hashed with
 * MD5, free text is URL-encoded, arrays or fields are packed into JSONObject bodies, and sentinel
 * arguments choose between overloads. The last three methods differ: they use
 * ApiFactory.getInstaApi and, for two of them, wrap the call with ApiHelper.packInsta to get a
 * typed result.
 */
package com.melsatra.insta360.model.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.airresult.FacebookBindingResult;
import com.melsatra.insta360.model.api.airresult.RecordResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360.model.api.packapi.ApiHelper;
import com.melsatra.insta360.model.api.support.ApiFactory;
import com.melsatra.insta360.model.api.support.InstaApiResult;
import com.xiaoleilu.hutool.SecureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Observable;

/**
 * Holds no fields, so no state is shared between calls. Each method looks up the interface from
 * the factory on every call instead of keeping one, and callers subscribe to the returned
 * Observable to get the response.
 */
public class AirApi {

    public static Observable<InstaApiResult> signin(String username, String password) {
        // The server only ever receives the MD5 digest of the UTF-8 password, never the plain
        // text. signup, resetPassword and doBind hash the same way, so the same typed password
        // yields the same value across all four calls.
        password = SecureUtil.md5(password, "UTF-8");
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.signin(username, password);
    }

    public static Observable<InstaApiResult> signup(String email, String password, String source) {
        password = SecureUtil.md5(password, "UTF-8");
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.signup(email, password, source);
    }

    public static Observable<InstaApiResult> signout() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.signout();
    }

    public static Observable<InstaApiResult> resetPassword(String username, String password, String captchaCode) {
        // Hashed the same way as in signin, so the new password can later be matched by the digest
        // that signin sends.
        password = SecureUtil.md5(password, "UTF-8");
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.resetPassword(username, password, captchaCode);
    }

    public static Observable<InstaApiResult> getProfile(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getProfile(userId);
    }

    public static Observable<InstaApiResult> setProfile(int gender, String nickname, String description, String avatar, String email) {

        // Only nickname and description are URL-encoded; avatar and email go out unchanged. A null
        // value stays null, because encodeContent returns null for null.
        nickname = encodeContent(nickname);
        description = encodeContent(description);

        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A gender of -2 selects the overload that sends no gender at all; any other int,
        // including -1 or 0, is passed through as the gender value.
        return  gender == -2? api.setProfileWithoutGender(nickname, description, avatar, email):
                api.setProfile(gender, nickname, description, avatar, email);
    }

    public static Observable<InstaApiResult> getAvatarUploadInfo() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getAvatarUploadInfo();
    }

    public static Observable<InstaApiResult> checkToken() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkToken();
    }

    public static Observable<InstaApiResult> refreshToken(String passwordTag) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.refreshToken(passwordTag);
    }

    public static Observable<InstaApiResult> checkType(String userName) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkType(userName);
    }

    public static Observable<InstaApiResult> bindSignIn(String platform, String token, String userData) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.bindSignIn(platform, token, userData);
    }

    public static Observable<InstaApiResult> doBind(String platform, String token, String bindName,
                                                    String userName, String source, String password, String avatar) {

        // The first bind attempt sends no password (AccountBindEmailActivity); Retrofit then leaves it out.
        password = password == null ? null : SecureUtil.md5(password, "UTF-8");
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.doBind(platform, token, bindName, userName, source, password, avatar);
    }

    public static Observable<InstaApiResult> sendCaptcha(String email, String type) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.sendCaptcha(email, type);
    }

    public static Observable<InstaApiResult> listMyShare(int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.listMyShare(pageNumber, pageSize);
    }

    public static Observable<InstaApiResult> deleteShare(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.deleteShare(postId);
    }

    public static Observable<InstaApiResult> listUserShare(int pageNumber, int pageSize, int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.listUserShare(pageNumber, pageSize, userId);
    }

    public static Observable<InstaApiResult> listUserLikeShare(int pageNumber, int pageSize, int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.listUserLikeShare(pageNumber, pageSize, userId);
    }

    public static Observable<InstaApiResult> setPublic(String postId, boolean isPublic) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.setPublic(postId, isPublic);
    }

    /**
     * The digests are sent as a JSON body instead of as form fields. A null array throws
     * NullPointerException in the for-each loop, while an empty array yields {"md5":[]}.
     */
    public static Observable<InstaApiResult> generateUploadKey(String[] md5Array) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        JSONObject body = new JSONObject();
        JSONArray md5 = new JSONArray();
        // Keeps the array's order and any duplicates, so the server sees exactly the list the
        // caller passed.
        for (String m : md5Array) {
            md5.add(m);
        }
        body.put("md5", md5);
        // The content type is passed explicitly as a header string together with the body,
        // declaring the JSON payload as UTF-8.
        return api.generateUploadKey("application/json;charset=UTF-8", body);
    }

    public static Observable<InstaApiResult> getPostInfo(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getPostInfo(postId);
    }

    public static Observable<InstaApiResult> recover(String serial) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.recover(serial);
    }

    public static Observable<InstaApiResult> listMyUnlistShare(int pageNumber, int pageSize) {
        AirHttpApi airHttpApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airHttpApi.listMyUnlistShare(pageNumber, pageSize);
    }

    public static Observable<InstaApiResult> getUserPopularShare(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getUserPopularShare(userId);
    }

    public static Observable<InstaApiResult> checkRecoverCount(String serial) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkRecoverCount(serial);
    }

    public static Observable<InstaApiResult> getRecommendTags() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getRecommendTags();
    }

    public static Observable<InstaApiResult> entryTag(String tag, String entryType, String entry) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // TextUtils.isEmpty treats both null and "" as missing. In that case the three-argument
        // overload is used, so no entry parameter is sent at all rather than an empty one.
        if (TextUtils.isEmpty(entry)) {
            // "one_android" is a fixed app identifier. recordServiceAgreement sends the same
            // string in its "app" field.
            return api.entryTag("one_android", tag, entryType);
        } else {
            return api.entryTag("one_android", tag, entryType, entry);
        }

    }
    /**
     * Returns a raw Observable, so callers get no compile-time type for the emitted value. The
     * same holds for recordServiceAgreement, record(String, JSONObject) and facebookBinding.
     */
    public static Observable upgradeServiceAgreement(String app) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.upgradeServiceAgreement(app);
    }

    public static Observable<InstaApiResult> getLikeCount(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getLikeCount(postId);
    }

    public static Observable<InstaApiResult> undoLike(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.undoLike(postId);
    }

    public static Observable<InstaApiResult> doLike(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.doLike(postId);
    }

    public static Observable<InstaApiResult> checkLike(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkLike(postId);
    }


    public static Observable<InstaApiResult> getComments(String postId, int pageNumber, int pageSize, boolean desc) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getComments(postId, pageNumber, pageSize, desc);
    }

    public static Observable<InstaApiResult> createComment(String postId, String content, int parentId) {
        // The comment text is URL-encoded before sending. For example, "hi there" becomes
        // "hi+there".
        content = encodeContent(content);
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A parentId of -1 selects the overload without a parent id; every other value, including
        // 0, is sent as the parent.
        return parentId == -1 ? api.createCommentWithoutParentId(postId, content) :
                api.createComment(postId, content, parentId);
    }

    public static Observable<InstaApiResult> deleteComment(int commentId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.deleteComment(commentId);
    }

    public static Observable<InstaApiResult> popular(int pageSize, String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A null postId calls the overload that sends only pageSize. Any non-null postId, even "",
        // is sent together with pageSize.
        return postId == null? api.popularWithoutPostIdToken(pageSize):api.popularWithoutToken(pageSize, postId);
    }

    public static Observable<InstaApiResult> recent(int pageSize, String postId, String queue, int index) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);

        // The two branches use different parameters. With a postId, queue is sent and index is
        // ignored; without one, index is sent and queue is ignored. Callers paging forward must
        // therefore pass the postId and queue from the previous page.
        return postId != null? api.recentWithoutToken(pageSize, postId, queue):
                api.recentWithoutPostIdToken(pageSize, index);
    }

    public static Observable<InstaApiResult> feed(int pageSize, long feedsTime) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A feedsTime of -1 requests the first page with only pageSize. Any other value, including
        // 0, is sent as the time cursor.
        return feedsTime == -1 ? api.feed(pageSize) : api.feed(pageSize, feedsTime);
    }

    public static Observable<InstaApiResult> getFeedRecommendUser() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getFeedRecommendUser();
    }

    public static Observable<InstaApiResult> banner(String app) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.banner(app);
    }

    public static Observable<InstaApiResult> createPost(
            ApiSharePost apiSharePost) {

        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.createPost(ApiSharePost.toJson(apiSharePost));
    }

    public static Observable<InstaApiResult> checkOpen(int photoCount, int videoCount, String app, String appVersion) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkOpen(photoCount, videoCount, app, appVersion);
    }

    public static Observable<InstaApiResult> getMyFollows(int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getMyFollows(pageNumber, pageSize);
    }

    public static Observable<InstaApiResult> getMyFollower(int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getMyFollower(pageNumber, pageSize);
    }

    public static Observable<InstaApiResult> doFollow(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.doFollow(userId);
    }

    public static Observable<InstaApiResult> undoFollow(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.undoFollow(userId);
    }

    public static Observable<InstaApiResult> checkFollow(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkFollow(userId);
    }

    public static Observable<InstaApiResult> getUserFollows(int userId, int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getUserFollows(userId, pageNumber, pageSize);
    }

    public static Observable<InstaApiResult> getUserFollower(int userId, int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getUserFollower(userId, pageNumber, pageSize);
    }

    public static Observable<InstaApiResult> doFollowOfficial() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.doFollowOfficial();
    }

    // search
    public static Observable<InstaApiResult> getSearchRecommendTags(int size) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getSearchRecommendTags(size);
    }

    public static Observable<InstaApiResult> getSearchTags(String value, int size) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getSearchTags(value, size);
    }

    public static Observable<InstaApiResult> getSearchTagInfo(String tag) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getSearchTagInfo(tag);
    }

    public static Observable<InstaApiResult> getSearchRecommendUsers(int size) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getSearchRecommendUsers(size);
    }

    public static Observable<InstaApiResult> getSearchUsers(String value, int size) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getSearchUsers(value, size);
    }

    public static Observable<InstaApiResult> getTagPopularPosts(String tag, int size, String lastId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // An empty or null lastId fetches from the start. Otherwise lastId is sent as the cursor,
        // which is normally the id of the last post already shown. getTagRecentPosts below follows
        // the same rule.
        return TextUtils.isEmpty(lastId)? api.getTagPopularPosts(tag, size): api.getTagPopularPosts(tag, size, lastId);
    }

    public static Observable<InstaApiResult> getTagRecentPosts(String tag, int size, String lastId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return TextUtils.isEmpty(lastId)? api.getTagRecentPosts(tag, size) : api.getTagRecentPosts(tag, size, lastId);
    }

    public static Observable<InstaApiResult> report(String type, String target, String content) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.report(type, target, content);
    }

    public static Observable<InstaApiResult> getPanoImage(String weiboUrl) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getPanoImage(weiboUrl);
    }

    public static Observable<InstaApiResult> record(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.record(postId);
    }

    public static Observable<InstaApiResult> recordStayTime(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.recordStayTime(postId);
    }

    public static Observable<InstaApiResult> recordClick(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.recordClick(postId);
    }

    public static Observable<InstaApiResult> recordShareOut(String postId, String platform) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.recordShareOut(postId, platform);
    }

    public static Observable<InstaApiResult> listUnread() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.listUnread();
    }

    public static Observable<InstaApiResult> listUserNotice(long timeStap, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A timeStap of -1 selects the overload with only pageSize. Any other value is sent as the
        // time cursor before pageSize.
        return timeStap == -1? api.listUserNotice(pageSize):api.listUserNotice(timeStap, pageSize);
    }

    public static Observable<InstaApiResult> setRead(String noticeId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.setRead(noticeId);
    }

    public static Observable<InstaApiResult> getUnreadCount() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getUnreadCount();
    }

    public static Observable<InstaApiResult> activate(String serial, String cameraType) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.activate(serial, cameraType);
    }

    public static Observable<InstaApiResult> isActivate(String serial) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.isActivate(serial);
    }

    public static Observable<InstaApiResult> upgradeFirmware(String firmware) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.upgradeFirmware(firmware);
    }

    public static Observable<InstaApiResult> upgrade(String app, String channel) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.upgrade(app, channel);
    }

    public static Observable<InstaApiResult> fetchLocation() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.fetchLocation();
    }

    public static Observable<InstaApiResult> fetchIP() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.fetchIP();
    }

    public static Observable<InstaApiResult> updateSplash(String app) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.updateSplash(app);
    }
    public static Observable<InstaApiResult> updateWebPages(String app) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.updateWebPages(app);
    }
    public static Observable<InstaApiResult> getTurnServers() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getTurnServers();
    }
    public static Observable<InstaApiResult> recordCaptureItems(JSONObject jsonObject) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.recordCaptureItems(jsonObject);
    }
    public static Observable<InstaApiResult> recordAppLaunch(String app, String serial, String firmwareVersion) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.recordAppLaunch(app, serial, firmwareVersion);
    }

    public static Observable<InstaApiResult> getGallerySamples() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getGallerySample();
    }

    /**
     * Applies java.net.URLEncoder form encoding: spaces become '+' and reserved or non-ASCII
     * characters become %XX escapes over their UTF-8 bytes. For example, "a b&c" becomes
     * "a+b%26c". Text that is already encoded is encoded again, so "%20" turns into "%2520".
     */
    private static String encodeContent(String str) {
        // Null goes out as null instead of throwing, which lets setProfile pass optional fields
        // through untouched.
        if (str == null) {
            return null;
        }
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not reached in
            // practice. If it were, the unencoded input would be returned.
            e.printStackTrace();
        }
        return str;
    }

    public static Observable<InstaApiResult> updateTranslation(String app) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.updateTranslation(app);
    }

    /**
     * Builds the JSON body in code instead of taking separate parameters. The app is fixed to
     * "one_android", and serial and timestamp come from the caller.
     */
    public static Observable recordServiceAgreement(String serial, long timestamp) {
        JSONObject args = new JSONObject();
        args.put("app", "one_android");
        args.put("timestamp", timestamp);
        args.put("serial", serial);

        // Uses getInstaApi instead of the getInstaOpenApi used by every method above. Moving this
        // call to the other factory method would change which client instance sends it.
        AirHttpApi api = ApiFactory.getInstaApi(AirHttpApi.class);
        return api.recoredServiceAgreement(args);
    }

    /**
     * Overloads record(String postId). This version sends a JSON body holding the platform and the
     * caller's data object nested under "data", so data appears as a sub-object, not flattened.
     */
    public static Observable record(String platform, JSONObject data) {
        JSONObject args = new JSONObject();
        args.put("platform", platform);
        args.put("data", data);

        AirHttpApi api = ApiFactory.getInstaApi(AirHttpApi.class);
        // ApiHelper.packInsta wraps the raw call together with RecordResultData.class, so
        // subscribers receive the response mapped through that class instead of a bare
        // InstaApiResult.
        return ApiHelper.packInsta(api.record(args), RecordResultData.class);
    }

    /**
     * The id goes under "facebook_account" and the caller's object under "extra". Both are nested
     * in one JSON body sent through getInstaApi, like the two methods above.
     */
    public static Observable facebookBinding(String id, JSONObject data) {
        JSONObject args = new JSONObject();
        args.put("facebook_account", id);
        args.put("extra", data);
        AirHttpApi api = ApiFactory.getInstaApi(AirHttpApi.class);
        // Packed in the same way as record above, with FacebookBindingResult as the target type
        // for the response.
        return ApiHelper.packInsta(api.facebookBinding(args), FacebookBindingResult.class);
    }
}
