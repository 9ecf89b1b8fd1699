/*
 * The same url always yields the same name, as getMD5String's result is returned unchanged.
 */
package com.melsatra.insta360.arutils.utils;

import com.melsatra.insta360.frameworks.util.MD5Util;

/**
 * Names a cached file after the MD5 of its URL or key.
 */
public class Md5FileNameGenerator {

    public String generate(String url) {
        return MD5Util.getMD5String(url);
    }
}
