/*
 * Parses the image and video addresses of a media item from a fastjson object into nine public
 * string fields. getApiUrls is the only way to get an instance, since the constructor is private,
 * and ApiWork calls it for its "urls" sub-object. Each field is filled only when its exact key
 * exists, so an absent key leaves the field null. toString prints every field for logging.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiUrls {
    private ApiUrls(){
        
    }
    
    /**
     * 原图url
     */
    public String origin_image;
    
    /**
     * 马赛克图url
     */
    public String photo_tiles;

    /**
     * 中等图url 也是平面照片的缩略图
     */
    public String thumb_preview;

    /**
     * 小行星图片
     */
    public String little_star_image;

    /**
     * 大行星图片
     */
    public String star_image;
    
    /**
     * 720 P球面相机视频
     */
    public String video_720;
    
    /**
     * 480P 球面相机视频
     */
    public String video_480;
    
    /**
     * 视频预览图
     */
    public String video_preview;
    
    /**
     * 原视频
     */
    public String origin_video;


    /**
     * A null argument yields null, not an empty instance, so ApiWork ends up with a null urls
     * field when the nested value is null. Example: {"video_720":"v","origin_video":"o"} gives
     * video_720 "v", origin_video "o" and seven null fields.
     */
    public static ApiUrls getApiUrls(JSONObject apiUrlsJobj) {
        ApiUrls urls = null;

        if (apiUrlsJobj != null) {
            urls = new ApiUrls();
            // Each key string matches its field name one to one, and a field is set only when that
            // key is found, so renaming a field without its key leaves it null without any error.
            if (apiUrlsJobj.containsKey("origin_image")) {
                urls.origin_image = apiUrlsJobj.getString("origin_image");
            }

            if (apiUrlsJobj.containsKey("photo_tiles")) {
                urls.photo_tiles = apiUrlsJobj.getString("photo_tiles");
            }

            if (apiUrlsJobj.containsKey("thumb_preview")) {
                urls.thumb_preview = apiUrlsJobj.getString("thumb_preview");
            }

            if (apiUrlsJobj.containsKey("little_star_image")) {
                urls.little_star_image = apiUrlsJobj.getString("little_star_image");
            }

            if (apiUrlsJobj.containsKey("star_image")) {
                urls.star_image = apiUrlsJobj.getString("star_image");
            }

            if (apiUrlsJobj.containsKey("video_720")) {
                urls.video_720 = apiUrlsJobj.getString("video_720");
            }

            if (apiUrlsJobj.containsKey("video_480")) {
                urls.video_480 = apiUrlsJobj.getString("video_480");
            }

            if (apiUrlsJobj.containsKey("video_preview")) {
                urls.video_preview = apiUrlsJobj.getString("video_preview");
            }

            if (apiUrlsJobj.containsKey("origin_video")) {
                urls.origin_video = apiUrlsJobj.getString("origin_video");
            }

        }
        return urls;
    }

    @Override
    public String toString() {
        return "ApiUrls{" +
                "origin_image='" + origin_image + '\'' +
                ", photo_tiles='" + photo_tiles + '\'' +
                ", thumb_preview='" + thumb_preview + '\'' +
                ", little_star_image='" + little_star_image + '\'' +
                ", star_image='" + star_image + '\'' +
                ", video_720='" + video_720 + '\'' +
                ", video_480='" + video_480 + '\'' +
                ", video_preview='" + video_preview + '\'' +
                ", origin_video='" + origin_video + '\'' +
                '}';
    }
}
