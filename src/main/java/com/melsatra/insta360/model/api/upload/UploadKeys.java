/*
 * Copies six string fields out of a fastjson object at construction. Each field is read under a
 * JSON key of the same name.
 */
package com.melsatra.insta360.model.api.upload;

import com.alibaba.fastjson.JSONObject;

/**
 * Object-storage keys the server hands out for each file a work uploads; a key the reply lacks is
 * null.
 */
public class UploadKeys {

    public String origin_image;
    public String origin_video;
    public String star_image;
    public String ball_image;
    public String thumb2d_image;
    public String video_preview;

    public UploadKeys(JSONObject json) {
        // A null json argument throws here, before any field is set.
        origin_image = json.getString("origin_image");
        origin_video = json.getString("origin_video");
        star_image = json.getString("star_image");
        ball_image = json.getString("ball_image");
        thumb2d_image = json.getString("thumb2d_image");
        video_preview = json.getString("video_preview");
    }
}
