/*
 * Picks an attachment class from the "type" string inside the JSON's "action" object. It then lets
 * that attachment parse the whole JSON. "share_post" yields SharePostAttachment and "webview"
 * yields WebviewAttachment. A missing action, an unknown type or any exception yields null.
 */
package com.melsatra.insta360.nim.custom.parse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.nim.custom.CustomAttachment;
import com.melsatra.insta360.nim.custom.SharePostAttachment;
import com.melsatra.insta360.nim.custom.WebviewAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件解析器
 * <p>
 * 根据 action 中的 type 字段创建对应的 CustomAttachment 对象。
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String TYPE = "type";

    /**
     * Constants are matched through toString, which returns the enum name here, so each name must
     * equal its JSON type string exactly, for example share_post.
     */
    enum MsgType {
        share_post,
        webview,
    }

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            JSONObject action = jsonObject.getJSONObject("action");
            if (action != null) {
                String type = action.getString(TYPE);
                // Calling equals on the constant's string keeps a missing or null type from
                // throwing; it simply matches nothing.
                if (MsgType.share_post.toString().equals(type)) {
                    attachment = new SharePostAttachment();
                } else if (MsgType.webview.toString().equals(type)) {
                    attachment = new WebviewAttachment();
                }
            }

            if (attachment != null) {
                // The full JSON is passed on, not only the action object, so the attachment can
                // read the display part too.
                attachment.fromJson(json);
            }
        } catch (Exception e) {
            // Drops any partly filled attachment, so the caller gets null rather than a
            // half-parsed object.
            attachment = null;
        }

        // 返回的 attachment 必须是继承 MsgAttachment 的自定义消息附件对象
        return attachment;
    }
}
