/*
 * Posts one live-room chat message to the message sync endpoint. Callers set the room, timestamp,
 * type, content and sender fields through the setters, then call imUpload. imUpload checks that
 * all of these are set, builds the parameters and hands them to requestAsync with the caller's
 * listener. Extension and offset are optional and default to an empty string and 0.
 */
package com.weibo.live;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 
 * 直播间消息同步接口
 * @see https://api.weibo.com/2/liveim/message/sync.json
 */
public class WeiboLiveInteract extends WeiboLiveApiBase {

    private static final String TAG = "WeiboLiveInteract";

    private final String INTERACTURL = "https://api.weibo.com/2/liveim/message/sync.json";

    private static final String ROOMID = "room_id";

    private static final String TSTAMP = "ts";

    private static final String MSGTYPE = "msg_type";

    private static final String CONTENT = "content";

    private static final String UID = "uid";

    private static final String NICKNAME = "nickname";

    private static final String AVATAR = "avatar";

    private static final String SIGN = "sign";

    private static final String EXTENSION = "extension";

    private static final String OFFSET = "offset";


    private String roomId;

    /**
     * Zero means unset; imUpload refuses to send while this is 0.
     */
    private long timeStamp;

    /**
     * Zero means unset, so a message type of 0 can never be sent.
     */
    private int msgType;

    private String msgContent;

    /**
     * Numeric sender id; 0 is treated as missing.
     */
    private long uid;

    private String nickName;

    private String avatar;

    private String sign;

    private String extension = ""; //扩展参数，默认传空

    private long offset = 0; //偏移量，默认传0

    public WeiboLiveInteract(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * When any check fails, this only logs and returns, and the listener is never called.
     */
    public void imUpload(RequestListener rListener) {
        if (rListener == null) {
            LogUtil.d(TAG, "listener is null");
            return;
        }

        // Strings count as missing only when null, so an empty content string passes. The numeric
        // fields count as missing when 0.
        if (roomId == null ||
                timeStamp == 0 ||
                msgType == 0 ||
                msgContent == null ||
                uid == 0 ||
                nickName == null ||
                avatar == null ||
                sign == null) {
            LogUtil.d(TAG, "necessary is null");
            return;
        }

        WeiboParameters params = new WeiboParameters(mAppKey);
        params.put(ROOMID, roomId);
        // Numeric fields are put as long or int values rather than pre-formatted strings.
        params.put(TSTAMP, timeStamp);
        params.put(MSGTYPE, msgType);
        params.put(CONTENT, msgContent);
        params.put(UID, uid);
        params.put(NICKNAME, nickName);
        params.put(AVATAR, avatar);
        params.put(SIGN, sign);
        params.put(EXTENSION, extension);
        params.put(OFFSET, offset);

        requestAsync(INTERACTURL, params, "POST", rListener);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

}
