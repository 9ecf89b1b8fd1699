/*
 * Light view object for a tag that copies the id, name, counts and creation time from either the
 * API answer or the cache row. The other DBTag fields are not carried over.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBTag;
import com.melsatra.insta360.model.api.airresult.struct.ApiTag;

import lombok.Data;

@Data
public class Tag {

    private int id;
    /**
     * Public, unlike the other fields, so callers can read it directly as well as through the
     * Lombok getter.
     */
    public String value;
    private int post_count;
    private int user_count;
    private long createTime;

    /**
     * apiTag must be non-null.
     */
    public Tag(ApiTag apiTag) {
        id = apiTag.id;
        value = apiTag.value;
        post_count = apiTag.post_count;
        user_count = apiTag.user_count;
        createTime = apiTag.createTime;
    }

    public Tag(DBTag dbTag) {
        id = dbTag.realmGet$id();
        value = dbTag.realmGet$value();
        post_count = dbTag.realmGet$post_count();
        user_count = dbTag.realmGet$user_count();
        createTime = dbTag.realmGet$createTime();
    }
}
