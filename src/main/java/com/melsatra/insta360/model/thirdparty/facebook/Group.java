/*
 * Serializable model of one Facebook group, together with the id of the user it was listed for.
 * toJson and the JSONObject constructor are a matched pair, and FbShareInfo uses them to persist a
 * chosen group.
 */
package com.melsatra.insta360.model.thirdparty.facebook;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook - Group: a group of the user that a post or a live video can go to.
 */
public class Group implements Serializable {

    private String id;
    private String name;
    private String userId;

    public Group(String id, String name, String userId) {
        // The fields are assigned only in the constructors; there are no setters.
        this.id = id;
        this.name = name;
        this.userId = userId;
    }

    /**
     * Reads the keys toJson writes; a missing key leaves its field null.
     */
    public Group(JSONObject jsonObject) {
        id = jsonObject.optString("id", null);
        name = jsonObject.optString("name", null);
        userId = jsonObject.optString("userId", null);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null value passed to put is dropped from the object, and the reading constructor
            // turns the missing key back into null.
            jsonObject.put("id", id);
            jsonObject.put("name", name);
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

    public String getUserId() {
        return userId;
    }
}
