/*
 * Holds the state every media source shares: the payload, the offset string with its parsed
 * FishEyeMode, and string flags kept in a map. An offset enters through updateOffset, which also
 * marks it as explicitly set, or through applyOffset, which subclasses use when they derive one
 * themselves. Both parse with FishEyeMode.parseOffset and ignore null or empty input. Static
 * helpers test whether a string looks like offset text or Base64, so offsets read from elsewhere
 * can be decoded and validated.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Source<T> implements ISource<T>, Serializable {

    /**
     * Parsed again on each getDefaultTextureVO call, giving a fresh FishEyeMode for sources
     * without a usable offset.
     */
    public static final String DEFAULT_OFFSET = "2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440";
    protected HashMap<String, String> stringValues = new HashMap<String, String>();
    protected String offset;
    /**
     * Set by updateOffset, or by a subclass once it has parsed an offset itself; applyOffset alone
     * leaves it unchanged.
     */
    protected boolean offsetSet = false;

    @Override
    public SOURCE_TYPE getType() {
        return null;
    }

    protected T data = null;

    @Override
    public T getData() {
        return data;
    }

    protected FishEyeMode textureVo = null;

    @Override
    public FishEyeMode getTextureVO() {
        return textureVo;
    }


    @Override
    public String getOffset() {
        return this.offset;
    }

    @Override
    public void updateOffset(String offset) {
        if (!TextUtils.isEmpty(offset)) {
            this.offset = offset;
            textureVo = FishEyeMode.parseOffset(offset);
            offsetSet = true;
        }
    }


    /**
     * Parses the offset like updateOffset but does not set offsetSet, so subclasses decide whether
     * the result counts as a real offset.
     */
    protected void applyOffset(String offset) {
        if (!TextUtils.isEmpty(offset)) {
            this.offset = offset;
            textureVo = FishEyeMode.parseOffset(offset);
        }
    }

    public FishEyeMode getDefaultTextureVO() {
        return FishEyeMode.parseOffset(DEFAULT_OFFSET);
    }


    static public boolean isOffsetData(String data) {
        return matchesOffsetPattern(data);
    }

    private static boolean matchesOffsetPattern(String data) {
        boolean ret = false;

        if (null != data) {
            // Shorter strings are rejected before the regex runs; a 20-character numeric string
            // returns false.
            if (data.length() >= 80) {
                Matcher m = Pattern.compile("[\\d_\\.\\-\\+\\s\\n\\t]+").matcher(data);
                // find() returns the first run of allowed characters, and requiring it to span 0
                // to the length means the whole string holds only digits, '_', '.', '-', '+' and
                // whitespace.
                if (m.find() && m.start() == 0 && m.end() == data.length()) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    static public boolean isBase64Data(String data) {
        boolean ret = false;
        try {
            // Counts as Base64 only if decoding, turning the bytes into a String and re-encoding
            // with the DEFAULT flags gives back exactly the input, line wrapping included; any
            // Throwable yields false.
            byte[] rawData = Base64.decode(data, Base64.DEFAULT);
            String base64 = new String(rawData);
            String base64Final = new String(Base64.encode(base64.getBytes(), Base64.DEFAULT));
            ret = base64Final.equals(data);
        } catch (Throwable t) {
        }
        return ret;
    }

    @Override
    public MODEL_TYPE getModelType() {
        return MODEL_TYPE.NORMAL;
    }

    public void setNeedQuickResponse(boolean needQuickResponse) {
        putString("need_quick_response", needQuickResponse ? "true" : "false");
    }

    public boolean needQuickResponse() {
        String ret = getString("need_quick_response");
        return ret != null && ret.equals("true");
    }

    public boolean isQuickResponse() {
        String ret = getString("quick_response");
        return ret != null && ret.equals("true");
    }

    public void setQuickResponse(boolean isQuickResponse) {
        putString("quick_response", isQuickResponse ? "true" : "false");
    }

    @Override
    public String getString(String key) {
        return stringValues.get(key);
    }

    @Override
    public void putString(String key, String value) {
        stringValues.put(key, value);
    }

    @Override
    public String toString() {
        // Subclasses make getTextureVO lazy, so logging a source can trigger offset parsing.
        return "" + getClass().getSimpleName() + " type:" + getType() + " data:" + getData() + " offset:" + this.offset + " texture:" +
                getTextureVO();
    }

}
