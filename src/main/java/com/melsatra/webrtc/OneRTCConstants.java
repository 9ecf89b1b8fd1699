/*
 * Holds string constants: a socket format error code and the caller and callee role names.
 */
package com.melsatra.webrtc;

public class OneRTCConstants {
    public static class ERROR {
        public static String SOCKET_FORMAT_ERROR = "socket_format_error";
    }

    public static class ROLE {
        public static String CALLER = "caller";
        public static String CALLEE = "callee";
    }
}
