/*
 * Lists the interface languages the app offers, each pairing a Locale with a short language code
 * and a string resource for its display name.
 */
package com.melsatra.insta360one.model.manager.model;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;

import java.util.Locale;

public enum Language {
    SIMPLIFIED_CHINESE(Locale.CHINA, "zh-CN", R.string.setting_language_simplified_chinese),
    TRADITIONAL_CHINESE(Locale.TAIWAN, "zh-HK", R.string.setting_language_traditional_chinese),
    ENGLISH(Locale.ENGLISH, "en", R.string.setting_language_english),
    GERMAN(Locale.GERMANY, "de", R.string.setting_language_german),
    FRENCH(Locale.FRANCE, "fr", R.string.setting_language_french),
    /**
     * Locale has no predefined constant for this language, so it is built from the language and
     * country codes, as it is for SPANISH, PORTUGUESE and RUSSIAN.
     */
    INDONESIA(new Locale("id", "ID"), "id", R.string.setting_language_indonesia),
    JAPANESE(Locale.JAPAN, "ja", R.string.setting_language_japanese),
    KOREAN(Locale.KOREA, "ko", R.string.setting_language_korean),
    SPANISH(new Locale("es", "ES"), "es", R.string.setting_language_spanish),
    ITALIAN(Locale.ITALY, "it", R.string.setting_language_italian),
    PORTUGUESE(new Locale("pt", "PT"), "pt", R.string.setting_language_portuguese),
    RUSSIAN(new Locale("ru", "RU"), "ru", R.string.setting_language_russian);

    private Locale mLocale;
    private String mAbbreviation;
    private int mLanguageTextResId;

    Language(Locale locale, String abbreviation, int languageTextResId) {
        mLocale = locale;
        mAbbreviation = abbreviation;
        mLanguageTextResId = languageTextResId;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    /**
     * The name is resolved through the application's resources on every call, so it follows the
     * resources active at that moment; the application instance must already exist.
     */
    public String getLanguageText() {
        return AirApplication.getInstance().getResources().getString(mLanguageTextResId);
    }
}
