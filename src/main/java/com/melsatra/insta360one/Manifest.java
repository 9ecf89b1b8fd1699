/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.melsatra.insta360one;

public final class Manifest {

  public static final class permission {
    /**
     * IM 收发消息应用权限
     */
    public static final String RECEIVE_MSG = "com.melsatra.insta360one.permission.RECEIVE_MSG";
  }
}
