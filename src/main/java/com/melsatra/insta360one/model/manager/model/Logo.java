/*
 * Holds one watermark logo setting: a type, a logo id, an angle, a rotation and an alpha. toString
 * writes every field except the type as JSON, and the JSON constructor reads those fields back,
 * with the type passed in separately. The two resource lookups map the built-in ids to drawables
 * and pick Chinese variants while simplified Chinese is the current language.
 */
package com.melsatra.insta360one.model.manager.model;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.manager.AirLanguageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Logo {

    public enum LogoType {
        INSTA, CUSTOM, NONE
    }

    private LogoType mType;
    private String mLogoId;
    private int mAngle;
    private int mRotation;
    private float mAlpha;

    public Logo(LogoType type, String logoId) {
        mType = type;
        mLogoId = logoId;
        // Default values used when only a type and an id are given.
        mAngle = 50;
        mRotation = 0;
        mAlpha = 1;
    }

    public Logo(LogoType type, String logoId, int angle, int rotation, float alpha) {
        mType = type;
        mLogoId = logoId;
        mAngle = angle;
        mRotation = rotation;
        mAlpha = alpha;
    }

    /**
     * mType is set before any parse, so it is always set; a missing key raises JSONException and
     * stops the later assignments, so a missing "rotation" leaves rotation and alpha at 0 while
     * the logo id and angle stay parsed.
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

    /**
     * A custom or unrecognised id matches no case and returns 0; a null id makes the string switch
     * throw NullPointerException.
     */
    public int getLogoThumbnailResId() {
        int resId = 0;
        boolean isChinese = AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE);
        switch (mLogoId) {
            case "default_logo_air_logo_white":
                resId = isChinese ? R.drawable.setting_ic_logowhite_zh : R.drawable.setting_ic_logowhite_en;
                break;
            case "default_logo_air_logo_black":
                resId = isChinese ? R.drawable.setting_ic_logoblack_zh : R.drawable.setting_ic_logoblack_en;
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
            case "default_logo_none":
                // This id has one thumbnail whatever the language.
                resId = R.drawable.setting_ic_logonone_en;
                break;
        }
        return resId;
    }

    /**
     * Same id-to-drawable mapping as getLogoThumbnailResId, but it returns the full logo image; an
     * unmatched id gives 0.
     */
    public int getLogoResId() {
        int resId = 0;
        boolean isChinese = AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE);
        switch (mLogoId) {
            case "default_logo_air_logo_white":
                resId = isChinese ? R.drawable.airlogo_white_zh : R.drawable.airlogo_white_en;
                break;
            case "default_logo_air_logo_black":
                resId = isChinese ? R.drawable.airlogo_black_zh : R.drawable.airlogo_black_en;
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
            case "default_logo_none":
                resId = R.drawable.logo_none;
                break;
        }
        return resId;
    }

    /**
     * The JSON form without the type, matching the keys that the JSON constructor reads.
     */
    @Override
    public String toString() {
        return toJason().toString();
    }

    private JSONObject toJason() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logoId", mLogoId);
            jsonObject.put("angle", mAngle);
            jsonObject.put("rotation", mRotation);
            // The float alpha is widened to a double here, and the constructor narrows it back
            // with a float cast.
            jsonObject.put("alpha", mAlpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
