package com.kakao.kakaolink;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in for the Kakao link SDK 1.x (not served): the parts of one KakaoTalk message. */
public class KakaoTalkLinkMessageBuilder {
    private final String mAppKey;
    private final JSONArray mObjs = new JSONArray();
    private boolean mForwardable;

    KakaoTalkLinkMessageBuilder(String appKey) {
        mAppKey = appKey;
    }

    public KakaoTalkLinkMessageBuilder addText(String text) {
        JSONObject obj = new JSONObject();
        obj.put("objtype", "label");
        obj.put("text", text);
        mObjs.add(obj);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) {
        JSONObject obj = new JSONObject();
        obj.put("objtype", "image");
        obj.put("src", src);
        obj.put("width", width);
        obj.put("height", height);
        mObjs.add(obj);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebButton(String text, String url) {
        JSONObject action = new JSONObject();
        action.put("type", "web");
        action.put("url", url);
        JSONObject obj = new JSONObject();
        obj.put("objtype", "button");
        obj.put("text", text);
        obj.put("action", action);
        mObjs.add(obj);
        return this;
    }

    public KakaoTalkLinkMessageBuilder setForwardable(boolean forwardable) {
        mForwardable = forwardable;
        return this;
    }

    String build() {
        return new Uri.Builder().scheme("kakaolink").authority("send")
                .appendQueryParameter("appkey", mAppKey)
                .appendQueryParameter("forwardable", String.valueOf(mForwardable))
                .appendQueryParameter("objs", mObjs.toJSONString())
                .build().toString();
    }
}
