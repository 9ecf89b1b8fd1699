/*
 * Lists the selectable app languages, each pairing a Locale, a short code, a string resource id
 * for its display name and an XML file name. getLanguageText resolves the resource through
 * FrameworksStringUtils on every call, so the text follows the resources in effect at that moment.
 * Preferences store the constant's name(), so renaming a constant makes a stored value fail to
 * parse.
 */
package com.melsatra.insta360.frameworks.manager.model;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import java.util.Locale;

public enum Language {

    SIMPLIFIED_CHINESE(Locale.CHINA, "zh-CN", R.string.setting_language_simplified_chinese, "zh-Hans.xml"),
    /**
     * The constant uses Locale.TAIWAN but the code "zh-HK"; device locales from both Taiwan and
     * Hong Kong map to it.
     */
    TRADITIONAL_CHINESE(Locale.TAIWAN, "zh-HK", R.string.setting_language_traditional_chinese, "zh-Hant.xml"),
    ENGLISH(Locale.ENGLISH, "en", R.string.setting_language_english, "en.xml"),
    GERMAN(Locale.GERMANY, "de", R.string.setting_language_german, "de.xml"),
    FRENCH(Locale.FRANCE, "fr", R.string.setting_language_french, "fr.xml"),
    /**
     * Languages without a ready-made Locale constant are built from language and country codes.
     */
    INDONESIA(new Locale("id", "ID"), "id", R.string.setting_language_indonesia, "id.xml"),
    JAPANESE(Locale.JAPAN, "ja", R.string.setting_language_japanese, "ja.xml"),
    KOREAN(Locale.KOREA, "ko", R.string.setting_language_korean, "ko.xml"),
    SPANISH(new Locale("es", "ES"), "es", R.string.setting_language_spanish, "es.xml"),
    ITALIAN(Locale.ITALY, "it", R.string.setting_language_italian, "it.xml"),
    PORTUGUESE(new Locale("pt", "PT"), "pt", R.string.setting_language_portuguese, "pt.xml"),
    RUSSIAN(new Locale("ru","RU"), "ru", R.string.setting_language_russian, "ru.xml");

    private Locale mLocale;
    private String mAbbreviation;
    private int mLanguageTextResId;
    private String mXMLFileName;

    Language(Locale locale, String abbreviation, int languageTextResId, String xmlFileName) {
        mLocale = locale;
        mAbbreviation = abbreviation;
        mLanguageTextResId = languageTextResId;
        mXMLFileName = xmlFileName;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public String getLanguageText() {
        return FrameworksStringUtils.getInstance().getString(mLanguageTextResId);
    }

    public String getXMLFileName() {
        return mXMLFileName;
    }
}
