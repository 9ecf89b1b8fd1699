/*
 * Parses a tag record from a JSON object, copying each of nine keys into its field only when the
 * key is present; getApiTag returns null for null input.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiTag {
    /**
     * Filled from the "create_time" key, even though the field name is camel case unlike the other
     * fields.
     */
    public long createTime;
    public int user_count;
    public int initiator;
    public String location;
    public int id;
    public int post_count;
    public String value;
    /**
     * A boxed Integer, unlike the int fields, so it stays null rather than 0 when "group" is
     * absent, and a missing group can be told apart from group 0.
     */
    public Integer group;
    public String initiator_type;

    public static ApiTag getApiTag(JSONObject tagJobj) {
        if (tagJobj != null) {
            ApiTag apiTag = new ApiTag();

            // Each primitive field keeps its default 0 when its key is missing, so a missing value
            // cannot be told apart from a zero.
            if (tagJobj.containsKey("create_time")) {
                apiTag.createTime = tagJobj.getLong("create_time");
            }
            if (tagJobj.containsKey("user_count")) {
                apiTag.user_count = tagJobj.getInteger("user_count");
            }
            if (tagJobj.containsKey("initiator")) {
                apiTag.initiator = tagJobj.getInteger("initiator");
            }
            if (tagJobj.containsKey("location")) {
                apiTag.location = tagJobj.getString("location");
            }
            if (tagJobj.containsKey("id")) {
                apiTag.id = tagJobj.getInteger("id");
            }
            if (tagJobj.containsKey("post_count")) {
                apiTag.post_count = tagJobj.getInteger("post_count");
            }
            if (tagJobj.containsKey("value")) {
                apiTag.value = tagJobj.getString("value");
            }
            if (tagJobj.containsKey("group")) {
                apiTag.group = tagJobj.getInteger("group");
            }
            if (tagJobj.containsKey("initiator_type")) {
                apiTag.initiator_type = tagJobj.getString("initiator_type");
            }

            return apiTag;
        }
        return null;
    }
}
