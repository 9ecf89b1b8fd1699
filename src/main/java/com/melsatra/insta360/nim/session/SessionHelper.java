package com.melsatra.insta360.nim.session;

//会话窗口的帮助类
public class SessionHelper {
}
