/*
 * Receives IM user data on success, or an error message on failure.
 */
package com.melsatra.insta360.message.callback;

import com.melsatra.insta360.message.bean.IMUserData;

public interface GetIMUserCallback {
    /**
     * 获取到IM相关用户数据的回调
     */
    void getIMUserSuccess(IMUserData data);

    /**
     * 请求失败
     */
    void getIMUserFailed(String message);
}
