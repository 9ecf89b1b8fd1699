package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** Stand-in for the NetEase IM SDK (not served, native): messages, recent contacts and unread counts of the logged-in account. */
public interface MsgService {
    /**
     * Nothing is returned here, while the SDK's sendMessage returns an InvocationFuture that
     * reports the send result.
     */
    void sendMessage(IMMessage message, boolean resend);

    List<IMMessage> queryMessageListBySessionBlock(String account, SessionTypeEnum type);

    List<RecentContact> queryRecentContactsBlock();

    void clearUnreadCount(String account, SessionTypeEnum type);

    void deleteRecentContact2(String account, SessionTypeEnum type);

    void clearChattingHistory(String account, SessionTypeEnum type);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
