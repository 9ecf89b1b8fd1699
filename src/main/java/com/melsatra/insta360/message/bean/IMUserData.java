/*
 * Holds the IM account id and login token returned by the open API. login() passes both to the UI
 * kit as a LoginInfo.
 */
package com.melsatra.insta360.message.bean;

/**
 * A user's IM account; the token is given only for the signed-in user's own account.
 */
public class IMUserData {
    private String accid;
    private String token;

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
