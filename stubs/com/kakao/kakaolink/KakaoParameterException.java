package com.kakao.kakaolink;

/** Stand-in for the Kakao link SDK 1.x (not served): a message that can't be sent. */
public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
