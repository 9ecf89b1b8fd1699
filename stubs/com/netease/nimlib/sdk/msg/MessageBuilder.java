package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Stand-in for the NetEase IM SDK (not served, native): builds an outgoing message. */
public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        // sessionType is ignored and every message is P2P, while the SDK keeps the type it is
        // given.
        return new NimServer.Message(sessionId, null, text, null);
    }
}
