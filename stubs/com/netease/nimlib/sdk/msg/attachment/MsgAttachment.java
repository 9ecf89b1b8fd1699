package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Stand-in for the NetEase IM SDK (not served, native): the attachment of a custom message. */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
