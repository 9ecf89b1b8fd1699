/*
 * Holds a web page link and its cover image, read from a fastjson object by getApiWebview; an
 * absent key leaves its field null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiWebview {

    /**
     * 网页链接
     */
    public String url;

    /**
     * 网页封面
     */
    public String cover;


    /**
     * Unlike the sibling holders, this class keeps the public default constructor, so it can also
     * be created directly. A null argument still returns null.
     */
    public static ApiWebview getApiWebview(JSONObject apiWebviewJobj) {
        ApiWebview webview = null;
        if (apiWebviewJobj != null) {
            webview = new ApiWebview();
            if (apiWebviewJobj.containsKey("url")) {
                webview.url = apiWebviewJobj.getString("url");
            }
            
            if (apiWebviewJobj.containsKey("cover")) {
                webview.cover = apiWebviewJobj.getString("cover");
            }
        }
        return webview;
    }

    @Override
    public String toString() {
        return "ApiWebview{" +
                "url='" + url + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
