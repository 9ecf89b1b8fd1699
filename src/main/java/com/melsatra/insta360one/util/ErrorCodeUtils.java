/*
 * Maps server error codes to user-facing messages, either as resolved strings or as string
 * resource ids. get and getMsgId use the same table: 1000 and 1005 mean the account exists, 1001
 * and 2000 that it does not, 1002 a wrong password, and 1004 and 2001 keep the verification-code
 * message. Every other code gets the generic API error. getCommunityMsgId uses a shorter table.
 */
package com.melsatra.insta360one.util;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;

/**
 * 错误码工具类
 */
public class ErrorCodeUtils {

    /**
     * The string is resolved through the application instance, so this needs AirApplication to be
     * set up. Any change to the table here must be made in getMsgId as well.
     */
    public static String get(int errorCode) {
        String errorMessage = AirApplication.getInstance().getString(R.string.verify_code_invalid);
        switch (errorCode) {
            case 1000:
            case 1005:
                errorMessage = AirApplication.getInstance().getString(R.string.account_exist);
                break;
            case 1001:
            case 2000:
                errorMessage = AirApplication.getInstance().getString(R.string.account_not_exist);
                break;
            case 1002:
                errorMessage = AirApplication.getInstance().getString(R.string.account_pwd_error);
                break;
            // These codes assign nothing and keep the verification-code message set before the
            // switch; moving them to default would change them to the API error.
            case 1004:
            case 2001:
                break;
            default:
                errorMessage = AirApplication.getInstance().getString(R.string.api_error);
                break;
        }
        return errorMessage;
    }

    public static int getMsgId(int errorCode) {
        int msgId = R.string.verify_code_invalid;
        switch (errorCode) {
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
            case 2001:
                break;
            default:
                msgId = R.string.api_error;
                break;
        }
        return msgId;
    }

    /**
     * Only 1001 gets a specific message here. For example, 1002 returns api_error, not the
     * password message that getMsgId gives.
     */
    public static int getCommunityMsgId(int errorCode) {
        int msgId;
        switch (errorCode) {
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
