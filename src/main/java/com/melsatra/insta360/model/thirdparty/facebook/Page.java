/*
 * Serializable model of a Facebook page the user manages: its id, name, page access token and the
 * owner's user id. toJson and the JSONObject constructor form a matched pair, used when
 * FbShareInfo saves a share target.
 */
package com.melsatra.insta360.model.thirdparty.facebook;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook - Page: a page the user manages; posts to it use the page's own access token.
 */
public class Page implements Serializable {

    private String id;
    private String name;
    private String accessToken;
    private String userId;

    public Page(String id, String name, String accessToken, String userId) {
        this.id = id;
        this.name = name;
        this.accessToken = accessToken;
        this.userId = userId;
    }

    /**
     * Reads the keys toJson writes; a missing key leaves its field null.
     */
    public Page(JSONObject jsonObject) {
        id = jsonObject.optString("id", null);
        name = jsonObject.optString("name", null);
        // The key here is accessToken, not the Graph field access_token. Renaming it in either
        // this constructor or toJson would stop saved JSON from loading the token.
        accessToken = jsonObject.optString("accessToken", null);
        userId = jsonObject.optString("userId", null);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            // The page token is written into the JSON as well, so any stored copy of this object
            // carries it.
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the page's own token rather than the user's.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
