/*
 * Builds a thumbnail-image holder from a fastjson object. Each of the three string fields is
 * copied only when its key is present, so a missing key leaves that field null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiThumb {
    
    /**
     * Private, so instances come only from getApiThumb.
     */
    private ApiThumb(){
        
    }
    
    /**
     * 圆形预览图片
     */
    public String ball_image;

    /**
     * 小行星预览图片
     */
    public String star_image;

    /**
     * 平面视频缩略图
     */

    public String thumb2d_image;

    
    /**
     * Returns null for a null input rather than an empty holder. For {"ball_image":"a"} the result
     * has ball_image "a" and the other two fields null.
     */
    public static ApiThumb getApiThumb(JSONObject thumbJobj) {
        ApiThumb thumb = null;
        if (thumbJobj != null) {
            thumb = new ApiThumb();
            if (thumbJobj.containsKey("ball_image")) {
                thumb.ball_image = thumbJobj.getString("ball_image");
            }
            if (thumbJobj.containsKey("star_image")){
                thumb.star_image = thumbJobj.getString("star_image");
            }
            if (thumbJobj.containsKey("thumb2d_image")){
                thumb.thumb2d_image = thumbJobj.getString("thumb2d_image");
            }
        }
        return thumb;
    }

    @Override
    public String toString() {
        return "ApiThumb{" +
                "ball_image='" + ball_image + '\'' +
                ", star_image='" + star_image + '\'' +
                ", thumb2d_image='" + thumb2d_image + '\'' +
                '}';
    }
}
