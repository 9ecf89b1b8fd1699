/*
 * Maps numeric API error codes to user-facing string resources. get returns the resolved text and
 * getMsgId the resource id for the same table. getCommunityMsgId uses a narrower table.
 */
package com.melsatra.insta360.util;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ErrorCodeUtils {

    /**
     * Codes are grouped by message: 1000 and 1005 give account_exist, 1001 and 2000 give
     * account_not_exist, 1002 gives account_pwd_error, and 1004 and 2001 give verify_code_invalid.
     * Any other code, including 0 or a negative one, falls back to api_error.
     */
    public static String get(int code) {
        String msg;
        switch (code) {
            case 1000:
            case 1005:
                msg = FrameworksStringUtils.getInstance().getString(R.string.account_exist);
                break;
            case 1001:
            case 2000:
                msg = FrameworksStringUtils.getInstance().getString(R.string.account_not_exist);
                break;
            case 1002:
                msg = FrameworksStringUtils.getInstance().getString(R.string.account_pwd_error);
                break;
            case 1004:
                msg = FrameworksStringUtils.getInstance().getString(R.string.verify_code_invalid);
                break;
            case 2001:
                msg = FrameworksStringUtils.getInstance().getString(R.string.verify_code_invalid);
                break;
            default:
                msg = FrameworksStringUtils.getInstance().getString(R.string.api_error);
                break;
        }
        return msg;
    }

    /**
     * Uses the same table as get but returns the resource id instead of the text, so the two must
     * change together or they will disagree.
     */
    public static int getMsgId(int code) {
        int msgId;
        switch (code) {
            case 1000:
            case 1005:
                msgId = R.string.account_exist;
                break;
            case 1001:
            case 2000:
                msgId = R.string.account_not_exist;
                break;
            case 1002:
                msgId = R.string.account_pwd_error;
                break;
            case 1004:
                msgId = R.string.verify_code_invalid;
                break;
            case 2001:
                msgId = R.string.verify_code_invalid;
                break;
            default:
                msgId = R.string.api_error;
                break;
        }
        return msgId;
    }

    /**
     * Recognises only 1001; for example, 1002 yields api_error here although getMsgId maps it to
     * account_pwd_error.
     */
    public static int getCommunityMsgId(int code) {
        int msgId;
        switch (code) {
            case 1001:
                msgId = R.string.account_not_exist;
                break;
            default:
                msgId = R.string.api_error;
                break;
        }
        return msgId;
    }

}
