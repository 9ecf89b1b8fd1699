/*
 * Parses an activity entry whose "data" object is decoded into a different type chosen by the
 * "action" string: a follow, like or comment payload. getApiAction is the only factory. It returns
 * null for null input, and also for a comment action whose data object is empty, so callers must
 * handle null even for non-null JSON.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiAction {

    /**
     * Action values matched by the switch below; any other value leaves data null.
     */
    private static final String FOLLOW_USER = "follow_user";
    private static final String LIKE_POST = "like_post";
    private static final String COMMENT_POST = "comment_post";
    private static final String COMMENT_RESPONSE = "comment_response";

    public int id;

    public String action;
    public String target;
    /**
     * Holds an ApiDataFollowUser, ApiDataLikePost or ApiDataCommentPost depending on action, or
     * null; callers must check action before casting.
     */
    public Object data;
    public long create_time;

    private ApiAction() {
    }

    public static ApiAction getApiAction(JSONObject jobjAction) {
        if (jobjAction != null) {
            ApiAction apiAction = new ApiAction();

            if (jobjAction.containsKey("id")) {
                apiAction.id = jobjAction.getInteger("id");
            }

            if (jobjAction.containsKey("action")) {
                apiAction.action = jobjAction.getString("action");
            }

            if (jobjAction.containsKey("target")) {
                apiAction.target = jobjAction.getString("target");
            }

            // The switch reads action, which is why action is parsed before data.
            if (jobjAction.containsKey("data")) {
                switch (apiAction.action) {
                    case FOLLOW_USER:
                        apiAction.data = ApiDataFollowUser.getApiDataFollowUser(jobjAction.getJSONObject("data"));
                        break;
                    case LIKE_POST:
                        apiAction.data = ApiDataLikePost.getApiDataLikePost(jobjAction.getJSONObject("data"));
                        break;
                    case COMMENT_POST:
                    case COMMENT_RESPONSE:
                        JSONObject jobjData = jobjAction.getJSONObject("data");
                        // An empty comment payload discards the whole action, not just its data:
                        // the method returns null before create_time is read.
                        if(jobjData.size() == 0)
                            return null;
                        apiAction.data = ApiDataCommentPost.getApiDataCommentPost(jobjAction.getJSONObject("data"));
                        break;
                    default:
                        break;
                }
            }

            if (jobjAction.containsKey("create_time")) {
                apiAction.create_time = jobjAction.getLong("create_time");
            }

            return apiAction;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApiAction{" +
                "action='" + action + '\'' +
                ", target='" + target + '\'' +
                ", data=" + data +
                ", create_time=" + create_time +
                '}';
    }
}
