/*
 * Converts strings and boxed numbers to primitives, returning 0 instead of throwing on bad or null
 * input.
 */
package com.melsatra.insta360one.util;

public class DataConvertUtil {

    private static final Logger sLogger = Logger.getLogger(DataConvertUtil.class);

    public static int string2int(String str) {
        int result = 0;
        try {
            // A null, blank, malformed or out-of-range string such as "99999999999" makes valueOf
            // throw. The failure is only logged, so it returns 0, the same as "0".
            result = Integer.valueOf(str);
        } catch (Exception | Error e) {
            sLogger.e(e.getMessage());
        }
        return result;
    }

    public static long string2long(String str) {
        long result = 0;
        try {
            result = Long.valueOf(str);
        } catch (Exception | Error e) {
            sLogger.e(e.getMessage());
        }
        return result;
    }

    public static float string2float(String str) {
        float result = 0;
        try {
            // Float.valueOf also accepts text like "1e3" or "NaN", so only text it cannot parse
            // falls back to 0.
            result = Float.valueOf(str);
        } catch (Exception | Error e) {
            sLogger.e(e.getMessage());
        }
        return result;
    }

    public static int primitive(Integer pInteger) {
        // Null becomes 0; any other value is unboxed as is.
        return pInteger == null ? 0 : pInteger;
    }

    public static long primitive(Long pLong) {
        return pLong == null ? 0 : pLong;
    }

    public static float primitive(Float pFloat) {
        return pFloat == null ? 0 : pFloat;
    }
}
