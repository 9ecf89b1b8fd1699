/*
 * Turns the JSON payload of a share-post custom message into a typed CustomMsgBean and serves its
 * title from the display part. packData returns null, so this class only reads messages. parseData
 * must have run before getTitle, because getTitle dereferences the parsed bean and a null bean
 * throws NullPointerException.
 */
package com.melsatra.insta360.nim.custom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.melsatra.insta360.nim.custom.bean.CustomMsgBean;
import com.melsatra.insta360.nim.custom.bean.SharePostActionData;
import com.melsatra.insta360.nim.custom.bean.SharePostDisplayData;

/**
 * 贴类型的消息
 */
public class SharePostAttachment extends CustomAttachment {

    /**
     * Holds the parsed display and action parts; stays null until parseData runs.
     */
    private CustomMsgBean<SharePostDisplayData, SharePostActionData> mCustomMsgBean;

    public SharePostAttachment() {
        super();
    }

    @Override
    protected void parseData(String data) {
        // The anonymous TypeReference subclass keeps both generic arguments at runtime, so
        // fastjson builds SharePostDisplayData and SharePostActionData objects rather than plain
        // JSON maps.
        mCustomMsgBean = JSON.parseObject(data.toString(), new TypeReference<CustomMsgBean<SharePostDisplayData, SharePostActionData>>() {
        });
    }

    @Override
    protected JSONObject packData() {
        return null;
    }

    public CustomMsgBean<SharePostDisplayData, SharePostActionData> getCustomMsgBean() {
        return mCustomMsgBean;
    }

    @Override
    public String getTitle() {
        // Walks display, then data, then title; a missing display or data object in the JSON makes
        // this throw.
        return mCustomMsgBean.getDisplay().getData().getTitle();
    }

    @Override
    public String getDescription() {
        // The description comes from the base class, not from the share-post display data.
        return super.getDescription();
    }
}
