/*
 * Parses the JSON payload of a webview custom message into a typed CustomMsgBean and serves both
 * its title and its description from the display part. packData returns null, so the class only
 * reads messages. Both getters need parseData to have filled the bean first.
 */
package com.melsatra.insta360.nim.custom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.melsatra.insta360.nim.custom.bean.CustomMsgBean;
import com.melsatra.insta360.nim.custom.bean.WebviewActionData;
import com.melsatra.insta360.nim.custom.bean.WebviewDisplayData;

public class WebviewAttachment extends CustomAttachment {

    /**
     * Parsed display and action parts; null until parseData runs.
     */
    private CustomMsgBean<WebviewDisplayData, WebviewActionData> mCustomMsgBean;

    public WebviewAttachment() {
        super();
    }

    public CustomMsgBean<WebviewDisplayData, WebviewActionData> getCustomMsgBean() {
        return mCustomMsgBean;
    }

    @Override
    protected void parseData(String data) {
        // The TypeReference keeps the two generic arguments, so fastjson builds the webview
        // display and action beans.
        mCustomMsgBean = JSON.parseObject(data, new TypeReference<CustomMsgBean<WebviewDisplayData, WebviewActionData>>() {
        });
    }

    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    public String getTitle() {
        return mCustomMsgBean.getDisplay().getData().getTitle();
    }

    @Override
    public String getDescription() {
        // Like getTitle, this throws if the display or its data object was missing in the JSON.
        return mCustomMsgBean.getDisplay().getData().getDescription();
    }
}
