/*
 * Pairs a page URL with a cover image as a Lombok data class, built from either a stored DB record
 * or an API result by copying the same two fields.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBWebView;
import com.melsatra.insta360.model.api.airresult.struct.ApiWebview;

import lombok.Data;

@Data
public class WebView {
    private String url;
    private String cover;

    public WebView(DBWebView dbWebView) {
        this.url = dbWebView.realmGet$url();
        this.cover = dbWebView.realmGet$cover();
    }

    public WebView(ApiWebview apiWebview) {
        this.url = apiWebview.url;
        this.cover = apiWebview.cover;
    }
}
