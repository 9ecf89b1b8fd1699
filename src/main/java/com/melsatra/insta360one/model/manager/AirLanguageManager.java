/*
 * Chooses the app language. On first use it reads the saved choice from shared preferences,
 * falling back to one derived from the system locale. It then applies the choice through
 * setCurrentLanguage, which updates the field, asks AirApplication to resync and saves the name
 * back. The other methods map the current language to a short code or test it against a given
 * value.
 */
package com.melsatra.insta360one.model.manager;

import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AirLanguageManager {

    private static final Logger sLogger = Logger.getLogger(AirLanguageManager.class);

    private static AirLanguageManager sInstance;

    /**
     * sInstance is assigned before syncLanguage runs, so the getInstance call inside syncLanguage
     * returns this same object instead of recursing.
     */
    public static synchronized AirLanguageManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirLanguageManager();
            sInstance.syncLanguage();
        }
        return sInstance;
    }

    private Language mCurrentLanguage;

    private AirLanguageManager() {

    }

    public void syncLanguage() {
        // The stored value is an enum name; with nothing saved, the name of the locale-based
        // default is parsed instead.
        mCurrentLanguage = Language.valueOf(SharedPreferenceUtils.getString("setting_app_language", getInstance().getDefaultLanguage().name()));

        Language defaultLanguage = getDefaultLanguage();

        // Both branches call setCurrentLanguage, so each startup writes the preference and
        // triggers AirApplication.syncLanguage.
        if (mCurrentLanguage == null || mCurrentLanguage.equals(defaultLanguage)) {
            setCurrentLanguage(defaultLanguage);
        } else {
            setCurrentLanguage(mCurrentLanguage);
        }
    }

    /**
     * zh with TW or HK gives TRADITIONAL_CHINESE and any other zh gives SIMPLIFIED_CHINESE;
     * unmatched locales such as ko fall back to ENGLISH.
     */
    private Language getDefaultLanguage() {
        Locale systemLocal = AirApplication.getInstance().getResources().getConfiguration().locale;
        String language = systemLocal.getLanguage();
        String country = systemLocal.getCountry();
        sLogger.d("default local : " + systemLocal);

        if (language.equals("en")) {
            return Language.ENGLISH;
        } else if (language.equals("zh")) {
            if (country.equals("TW") || country.equals("HK")) {
                return Language.TRADITIONAL_CHINESE;
            } else {
                return Language.SIMPLIFIED_CHINESE;
            }
        } else if (language.equals("ja")) {
            return Language.JAPANESE;
        } else if (language.equals("de")) {
            return Language.GERMAN;
        } else if (language.equals("fr")) {
            return Language.FRENCH;
        } else if (language.equals("ru")) {
            return Language.RUSSIAN;
        } else {
            return Language.ENGLISH;
        }
    }

    public List<Language> getSupportedLanguages() {
        return Arrays.asList(
                Language.SIMPLIFIED_CHINESE,
                Language.TRADITIONAL_CHINESE,
                Language.ENGLISH,
                Language.GERMAN,
                Language.FRENCH,
                Language.INDONESIA,
                Language.JAPANESE,
                Language.KOREAN,
                Language.SPANISH,
                Language.ITALIAN,
                Language.PORTUGUESE,
                Language.RUSSIAN
        );
    }

    public boolean isCurrentLanguage(Language language) {
        return mCurrentLanguage.equals(language);
    }

    public Language getCurrentLanguage() {
        return mCurrentLanguage;
    }

    public void setCurrentLanguage(Language language) {
        sLogger.d("set language : " + language);
        mCurrentLanguage = language;

        AirApplication.getInstance().syncLanguage();

        // Saves the enum name, the same form syncLanguage parses with Language.valueOf.
        SharedPreferenceUtils.setString("setting_app_language", mCurrentLanguage.name());
    }

    public String getCurrentLanguageAbbreviation() {
        String abbreviation = null;
        // Only seven languages have a code; for INDONESIA, KOREAN, SPANISH, ITALIAN and PORTUGUESE
        // this returns null.
        switch (mCurrentLanguage) {
            case ENGLISH:
                abbreviation = "en";
                break;
            case SIMPLIFIED_CHINESE:
                abbreviation = "zh-CN";
                break;
            case TRADITIONAL_CHINESE:
                abbreviation = "zh-HK";
                break;
            case JAPANESE:
                abbreviation = "ja";
                break;
            case GERMAN:
                abbreviation = "de";
                break;
            case FRENCH:
                abbreviation = "fr";
                break;
            case RUSSIAN:
                abbreviation = "ru";
                break;
        }
        return abbreviation;
    }

}
