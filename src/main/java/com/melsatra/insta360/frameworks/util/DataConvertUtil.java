/*
 * Parses strings and unboxes wrappers to primitives, returning zero instead of throwing.
 */
package com.melsatra.insta360.frameworks.util;

import com.melsatra.insta360.frameworks.log.Logger;

public class DataConvertUtil {

    private static final Logger sLogger = Logger.getLogger(DataConvertUtil.class);

    public static int string2int(String s) {
        int result = 0;
        // Any failure, including null or "abc", is logged and yields 0, so a bad input cannot be
        // told apart from "0".
        try {
            result = Integer.valueOf(s);
        } catch (Exception | Error e) {
            sLogger.e(e.getMessage());
        }
        return result;
    }

    public static long string2long(String s) {
        long result = 0;
        try {
            result = Long.valueOf(s);
        } catch (Exception | Error e) {
            sLogger.e(e.getMessage());
        }
        return result;
    }

    public static float string2float(String s) {
        float result = 0;
        try {
            // Float.valueOf also accepts forms such as "1e3" or "NaN".
            result = Float.valueOf(s);
        } catch (Exception | Error e) {
            sLogger.e(e.getMessage());
        }
        return result;
    }

    /**
     * A null wrapper maps to 0 rather than throwing on unboxing.
     */
    public static int primitive(Integer i) {
        return i == null ? 0 : i;
    }

    public static long primitive(Long l) {
        return l == null ? 0L : l;
    }

    public static float primitive(Float f) {
        return f == null ? 0f : f;
    }
}
