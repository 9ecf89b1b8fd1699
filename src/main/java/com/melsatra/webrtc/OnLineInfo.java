/*
 * Holds message, target and action strings, plus a private nested holder of client identity fields
 * and a private role-name constant.
 */
package com.melsatra.webrtc;

public class OnLineInfo {
    public String message;
    public String target;
    public String action;

    private static class ClientInfo {
        public String userId;
        public String userAgent;
        public String transport;
        public String role;
        public String roomId;
        public String sessionId;
    }

    private static final String PARICIPATOR = "participator";
}
