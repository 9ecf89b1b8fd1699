/*
 * Callback a chat screen's owner implements to react when the avatar of a message's sender is
 * tapped.
 */
package com.melsatra.insta360.nim.uikit.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Taps on a message's sender in a chat.
 */
public interface SessionEventListener {

    void onAvatarClicked(Context context, IMMessage message);
}
