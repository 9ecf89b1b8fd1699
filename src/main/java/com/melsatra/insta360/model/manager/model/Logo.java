/*
 * Describes a watermark logo: its kind, an identifier, and placement values (angle, rotation,
 * alpha) that can be changed after creation. Built-in identifiers map to drawable resources for a
 * settings thumbnail and for the logo itself, choosing language-specific artwork when Simplified
 * Chinese is active. The placement values serialize to JSON through toString.
 */
package com.melsatra.insta360.model.manager.model;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;

import org.json.JSONException;
import org.json.JSONObject;

public class Logo {

    public enum LogoType {
        INSTA,
        CUSTOM,
        NONE
    }

    private LogoType mType;
    private String mLogoId;
    private int mAngle;
    private int mRotation;
    private float mAlpha;

    public Logo(LogoType type, String logoId) {
        mType = type;
        mLogoId = logoId;
        mAngle = 50;
        mRotation = 0;
        mAlpha = 1.0f;
    }

    /**
     * The type is not part of the JSON, so the caller supplies it. If a key is missing, the fields
     * read after it keep Java defaults (null, 0, 0f), and the error is only printed.
     */
    public Logo(LogoType type, JSONObject jsonObject) {
        try {
            mType = type;
            mLogoId = jsonObject.getString("logoId");
            mAngle = jsonObject.getInt("angle");
            mRotation = jsonObject.getInt("rotation");
            mAlpha = (float) jsonObject.getDouble("alpha");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Logo(LogoType type, String logoId, int angle, int rotation, float alpha) {
        this.mType = type;
        this.mLogoId = logoId;
        this.mAngle = angle;
        this.mRotation = rotation;
        this.mAlpha = alpha;
    }

    public String getLogoId() {
        return mLogoId;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        mAngle = angle;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public boolean isCustomLogo() {
        return mType == LogoType.CUSTOM;
    }

    public int getLogoThumbnailResId() {
        // Only the black and white Air logos vary by language. An identifier with no matching case
        // yields 0, and a null identifier makes the string switch throw NullPointerException.
        boolean isZh = AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE);
        int resId = 0;
        switch (mLogoId) {
            case "default_logo_air_logo_black":
                resId = isZh ? R.drawable.setting_ic_logoblack_zh : R.drawable.setting_ic_logoblack_en;
                break;
            case "default_logo_air_logo_white":
                resId = isZh ? R.drawable.setting_ic_logowhite_zh : R.drawable.setting_ic_logowhite_en;
                break;
            case "default_logo_none":
                // The "none" thumbnail uses the English artwork regardless of language.
                resId = R.drawable.setting_ic_logonone_en;
                break;
            case "default_logo_air_logo_baby":
                resId = R.drawable.setting_ic_logobaby;
                break;
            case "default_logo_white":
                resId = R.drawable.setting_ic_white;
                break;
            case "default_logo_black":
                resId = R.drawable.setting_ic_black;
                break;
        }
        return resId;
    }

    /**
     * Same identifier mapping as getLogoThumbnailResId, but to the full-size logo drawables.
     */
    public int getLogoResId() {
        boolean isZh = AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE);
        int resId = 0;
        switch (mLogoId) {
            case "default_logo_air_logo_black":
                resId = isZh ? R.drawable.airlogo_black_zh : R.drawable.airlogo_black_en;
                break;
            case "default_logo_air_logo_white":
                resId = isZh ? R.drawable.airlogo_white_zh : R.drawable.airlogo_white_en;
                break;
            case "default_logo_none":
                resId = R.drawable.logo_none;
                break;
            case "default_logo_air_logo_baby":
                resId = R.drawable.airlogo_baby;
                break;
            case "default_logo_white":
                resId = R.drawable.logo_white;
                break;
            case "default_logo_black":
                resId = R.drawable.logo_black;
                break;
        }
        return resId;
    }

    @Override
    public String toString() {
        return toJason().toString();
    }

    /**
     * Writes the same four keys the JSON constructor reads, so toString output can be passed back
     * to Logo(type, jsonObject) together with the type.
     */
    private JSONObject toJason() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logoId", mLogoId);
            jsonObject.put("angle", mAngle);
            jsonObject.put("rotation", mRotation);
            jsonObject.put("alpha", mAlpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
