package com.melsatra.extradata;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex-free short key: MD5 digest rendered in base 36.
 */
final class Md5Base36Hasher {

    /**
     * md5 摘要
     *
     * @param source 字节数组
     * @return 摘要，算法不可用时为 null
     */
    private static byte[] md5(byte[] source) {
        try {
            MessageDigest md5;
            md5 = MessageDigest.getInstance("MD5");
            md5.update(source);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e("error", e.toString());
        }
        return null;
    }

    /**
     * md5 后转为 base36 字符串
     *
     * @param data 字符串
     * @return base36 表示的 md5 值
     */
    public final String toBase36Hash(String data) {
        byte[] md5 = md5(data.getBytes());
        // abs() makes the sign positive, so a digest and its negation give the same string. A null
        // digest would throw here.
        return new BigInteger(md5).abs().toString(36);
    }

}
