package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/** Stand-in for the NetEase IM SDK (not served, native): a message of a session. */
public interface IMMessage {
    String getSessionId();

    String getFromAccount();

    String getContent();

    MsgAttachment getAttachment();
}
