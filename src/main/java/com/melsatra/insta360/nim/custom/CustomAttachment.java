/*
 * Base for custom message attachments. fromJson keeps the raw text and lets the subclass parse it.
 * toJson asks the subclass to pack a fresh object and falls back to the raw text when packData
 * returns null.
 */
package com.melsatra.insta360.nim.custom;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A custom message's attachment: the message JSON, with "display" and "action" parts, parsed by
 * the subclass of its action type.
 */
public abstract class CustomAttachment implements MsgAttachment {

    private String mJson;

    public void fromJson(String json) {
        // Stored before parseData, so the original text is available to toJson even when the
        // subclass cannot repack it.
        mJson = json;
        parseData(json);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = packData();
        return data != null ? data.toJSONString() : mJson;
    }

    protected abstract void parseData(String data);

    protected abstract JSONObject packData();

    public abstract String getTitle();

    public String getDescription() {
        // Subclasses that do not override this show their title as the description.
        return getTitle();
    }
}
