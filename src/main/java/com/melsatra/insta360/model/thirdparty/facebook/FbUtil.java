/*
 * Wraps Graph API GET requests, made with the current access token, behind small listener
 * interfaces. Every public fetch builds a path and a parameter Bundle and hands them to get. get's
 * JsonCallback sends each reply either to onJson when there is a body or to onError on a failure.
 * An exception thrown inside onJson, including one from a listener's success method, also lands in
 * onError. Comment and reaction reads return a paging cursor that the caller passes back in for
 * the next page. getNumStrK and getFbLoginErrorCode are synchronous helpers.
 */
package com.melsatra.insta360.model.thirdparty.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Graph API reads of the signed-in Facebook user: live video comments, reactions and viewers, the
 * user's groups, pages, id and picture. Each answer goes to its listener on the main thread; a
 * failed request reports Facebook's error code (0 when the request never got an answer).
 */
public class FbUtil {

    /** A login that failed for any reason but the network. */
    public static final int FB_LOGIN_FAIL = -18001;

    public interface FbCommentListener {
        void onGetCommentSuccess(List<Comment> comments, Cursors cursors);

        void onGetCommentError(Exception e);
    }

    public interface FbReactionListener {
        void onGetReactionSuccess(List<Reaction> reactions, Cursors cursors);

        void onGetReactionError(Exception e);
    }

    public interface FbLiveViewsListener {
        void onGetViewsSuccess(LiveViews liveViews);

        void onErrorCode(int code);
    }

    public interface FbGroupListener {
        void onGetGroup(List<Group> groups);

        void onErrorCode(int errorCode);
    }

    public interface FbPageListener {
        void onGetPage(List<Page> pages);

        void onErrorCode(int errorCode);
    }

    public interface FbUserAvatarListener {
        void onGetAvatarSuccess(String url);

        void onErrorCode(int code);
    }

    public interface FbIdListener {
        void onGetId(String id);

        void onErrorCode(int code);
    }

    /**
     * Internal bridge between get and the typed listeners. onJson may throw, so the parsing code
     * can use the throwing JSON getters and let get route the failure.
     */
    private interface JsonCallback {
        void onJson(JSONObject json) throws Exception;

        void onError(int code, Exception e);
    }

    private static void get(String path, Bundle parameters, final JsonCallback callback) {
        // Reads the token at call time. executeAsync starts the request and this method returns
        // immediately.
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                // A reply with no error but no JSON body also counts as a failure. It is reported
                // with code 0 and a new IllegalStateException, so listeners never receive a null
                // exception.
                if (error != null || response.getJSONObject() == null) {
                    callback.onError(error != null ? error.getErrorCode() : 0,
                            error != null && error.getException() != null ? error.getException() : new IllegalStateException("empty reply"));
                    return;
                }
                try {
                    callback.onJson(response.getJSONObject());
                } catch (Exception e) {
                    // Parse failures, such as a missing data array, report code 0 because Facebook
                    // itself returned no error.
                    callback.onError(0, e);
                }
            }
        }).executeAsync();
    }

    private static Bundle pageParameters(String fields, int limit, Cursors cursors) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        // limit goes out as a string, for example 25 becomes "25". after is added only when the
        // cursor actually holds a position.
        parameters.putString("limit", String.valueOf(limit));
        if (cursors != null && cursors.getAfter() != null) {
            parameters.putString("after", cursors.getAfter());
        }
        return parameters;
    }

    /**
     * The cursor after the last item of this page, or the given one when the page is empty, so the
     * next request asks again from the same place.
     */
    private static Cursors nextCursors(JSONObject json, Cursors cursors) {
        JSONObject paging = json.optJSONObject("paging");
        JSONObject next = paging == null ? null : paging.optJSONObject("cursors");
        // has is checked before optString because optString would turn a missing after into an
        // empty string instead of keeping the old cursor.
        return next != null && next.has("after") ? new Cursors(next.optString("after")) : cursors;
    }

    public static void getComments(final FbCommentListener listener, String liveId, int limit, final Cursors cursors) {
        get(liveId + "/comments", pageParameters("from,message", limit, cursors), new JsonCallback() {
            @Override
            public void onJson(JSONObject json) throws Exception {
                // getJSONArray throws when data is missing, and get turns that into
                // onGetCommentError.
                JSONArray data = json.getJSONArray("data");
                List<Comment> comments = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    JSONObject from = item.optJSONObject("from");
                    // A comment with no from object gets an empty author name rather than null.
                    comments.add(new Comment(from == null ? "" : from.optString("name"), item.optString("message")));
                }
                listener.onGetCommentSuccess(comments, nextCursors(json, cursors));
            }

            @Override
            public void onError(int code, Exception e) {
                // The Graph error code is dropped here; only the exception reaches the listener.
                listener.onGetCommentError(e);
            }
        });
    }

    public static void getReactions(final FbReactionListener listener, String liveId, int limit, final Cursors cursors) {
        get(liveId + "/reactions", pageParameters("type,name", limit, cursors), new JsonCallback() {
            @Override
            public void onJson(JSONObject json) throws Exception {
                JSONArray data = json.getJSONArray("data");
                List<Reaction> reactions = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // Missing type or name fields become empty strings.
                    reactions.add(new Reaction(item.optString("type"), item.optString("name")));
                }
                listener.onGetReactionSuccess(reactions, nextCursors(json, cursors));
            }

            @Override
            public void onError(int code, Exception e) {
                // As with comments, only the exception is passed on, not the code.
                listener.onGetReactionError(e);
            }
        });
    }

    public static void getViews(final FbLiveViewsListener listener, String liveId) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "live_views");
        get(liveId, parameters, new JsonCallback() {
            @Override
            public void onJson(JSONObject json) {
                // optLong gives 0 when live_views is absent, so a missing count shows as zero
                // viewers rather than as an error.
                listener.onGetViewsSuccess(new LiveViews(json.optLong("live_views")));
            }

            @Override
            public void onError(int code, Exception e) {
                // Only the code is passed on, and 0 means there was no Facebook error object.
                listener.onErrorCode(code);
            }
        });
    }

    public static void getGroups(final FbGroupListener listener, final String userId) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        get(userId + "/groups", parameters, new JsonCallback() {
            @Override
            public void onJson(JSONObject json) throws Exception {
                // No after cursor is sent or returned here, so the list holds only what the first
                // reply contains.
                JSONArray data = json.getJSONArray("data");
                List<Group> groups = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // Each group records the userId that was queried, and Group.toJson keeps it.
                    groups.add(new Group(item.optString("id"), item.optString("name"), userId));
                }
                listener.onGetGroup(groups);
            }

            @Override
            public void onError(int code, Exception e) {
                listener.onErrorCode(code);
            }
        });
    }

    public static void getPages(final FbPageListener listener, final String userId) {
        Bundle parameters = new Bundle();
        // access_token is requested so that each Page stores its page token together with the
        // queried userId.
        parameters.putString("fields", "id,name,access_token");
        get(userId + "/accounts", parameters, new JsonCallback() {
            @Override
            public void onJson(JSONObject json) throws Exception {
                JSONArray data = json.getJSONArray("data");
                List<Page> pages = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // The Graph field is access_token, but Page writes it to its own JSON under
                    // the key accessToken.
                    pages.add(new Page(item.optString("id"), item.optString("name"), item.optString("access_token"), userId));
                }
                listener.onGetPage(pages);
            }

            @Override
            public void onError(int code, Exception e) {
                listener.onErrorCode(code);
            }
        });
    }

    public static void getUserAvatar(final FbUserAvatarListener listener) {
        Bundle parameters = new Bundle();
        // With redirect set to false, the endpoint answers with JSON holding data.url instead of
        // redirecting to the image; onJson reads that url.
        parameters.putString("redirect", "false");
        parameters.putString("type", "large");
        get("me/picture", parameters, new JsonCallback() {
            @Override
            public void onJson(JSONObject json) throws Exception {
                // A missing data object or url throws, and the listener gets onErrorCode(0).
                listener.onGetAvatarSuccess(json.getJSONObject("data").getString("url"));
            }

            @Override
            public void onError(int code, Exception e) {
                listener.onErrorCode(code);
            }
        });
    }

    public static void getUserId(final FbIdListener listener) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id");
        get("me", parameters, new JsonCallback() {
            @Override
            public void onJson(JSONObject json) throws Exception {
                // getString throws when id is missing, which turns the reply into onErrorCode(0).
                listener.onGetId(json.getString("id"));
            }

            @Override
            public void onError(int code, Exception e) {
                listener.onErrorCode(code);
            }
        });
    }

    /**
     * Counts as shown on a live video: 999, 1.2K, 3.4M.
     */
    public static String getNumStrK(long num) {
        // Delegates to SystemUtils.getCountFormat, which holds the abbreviation rules.
        return SystemUtils.getCountFormat(num);
    }

    /**
     * The error code of a failed Facebook login, from the SDK's message: no connection is the
     * network error, anything else a login failure.
     */
    public static int getFbLoginErrorCode(String message) {
        // Matches substrings of the SDK message. A null message counts as a login failure and
        // yields FB_LOGIN_FAIL.
        if (message != null && (message.contains("CONNECTION_FAILURE") || message.contains("net::ERR"))) {
            return FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
        }
        return FB_LOGIN_FAIL;
    }
}
