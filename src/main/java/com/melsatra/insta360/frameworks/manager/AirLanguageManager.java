/*
 * Keeps the app's current Language in a lazily created singleton and stores its enum name under
 * the preference key "setting_app_language". On the first getInstance call, syncLanguage reads the
 * stored name, defaulting to the language derived from the device locale, and passes the result to
 * setCurrentLanguage. That method sets the field, asks FrameworksApplication to sync its language
 * and writes the name back. getDefaultLanguage maps the locale's language and country to a
 * Language and falls back to English.
 */
package com.melsatra.insta360.frameworks.manager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AirLanguageManager {

    private static final Logger sLogger = Logger.getLogger(AirLanguageManager.class);

    private static AirLanguageManager sInstance;

    private Language mCurrentLanguage;

    private AirLanguageManager() {
    }

    public static synchronized AirLanguageManager getInstance() {
        if (null == sInstance) {
            // sInstance is assigned before syncLanguage runs, so the getInstance call inside
            // syncLanguage returns this same object and does not recurse; the synchronized lock is
            // reentrant for the same thread.
            sInstance = new AirLanguageManager();
            sInstance.syncLanguage();
        }
        return sInstance;
    }

    public void syncLanguage() {
        // Language.valueOf throws IllegalArgumentException when the stored string is not a
        // constant name, and it never returns null.
        mCurrentLanguage = Language.valueOf(SharedPreferenceUtils.getString("setting_app_language", AirLanguageManager.getInstance().getDefaultLanguage().name()));
        Language defaultLanguage = getDefaultLanguage();
        // Both branches end in setCurrentLanguage, so every sync rewrites the preference and
        // resyncs the application, even when nothing changed.
        if (null != mCurrentLanguage && !mCurrentLanguage.equals(defaultLanguage)) {
            setCurrentLanguage(mCurrentLanguage);
        } else {
            setCurrentLanguage(defaultLanguage);
        }
    }

    private Language getDefaultLanguage() {
        // Example: locale zh_HK gives "zh" and "HK", which maps to TRADITIONAL_CHINESE; zh_SG
        // gives SIMPLIFIED_CHINESE; ko_KR matches no branch and becomes ENGLISH.
        Locale local = FrameworksApplication.getInstance().getResources().getConfiguration().locale;
        String lang = local.getLanguage();
        String country = local.getCountry();
        sLogger.d("default local : " + local);
        if (lang.equals("en")) {
            return Language.ENGLISH;
        } else if (lang.equals("zh")) {
            if (country.equals("TW") || country.equals("HK")) {
                return Language.TRADITIONAL_CHINESE;
            } else {
                return Language.SIMPLIFIED_CHINESE;
            }
        } else if (lang.equals("ja")) {
            return Language.JAPANESE;
        } else if (lang.equals("de")) {
            return Language.GERMAN;
        } else if (lang.equals("fr")) {
            return Language.FRENCH;
        } else if(lang.equals("ru")){
            return Language.RUSSIAN;
        } else {
            return Language.ENGLISH;
        }
    }

    public List<Language> getSupportedLanguages() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries; the
        // order shown here is the order callers receive.
        return Arrays.asList(Language.SIMPLIFIED_CHINESE, Language.TRADITIONAL_CHINESE,
                Language.ENGLISH, Language.GERMAN,
                Language.FRENCH, Language.INDONESIA,
                Language.JAPANESE, Language.KOREAN,
                Language.SPANISH, Language.ITALIAN,
                Language.PORTUGUESE,Language.RUSSIAN);
    }

    public boolean isCurrentLanguage(Language language) {
        return mCurrentLanguage.equals(language);
    }

    public Language getCurrentLanguage() {
        return mCurrentLanguage;
    }

    public void setCurrentLanguage(Language language) {
        sLogger.d("set language : " + language);
        // The field is set before the application sync and the preference write, so after this
        // call the stored name always matches mCurrentLanguage.
        mCurrentLanguage = language;
        FrameworksApplication.getInstance().syncLanguage();
        SharedPreferenceUtils.setString("setting_app_language", mCurrentLanguage.name());
    }

    /**
     * The switch covers seven languages and returns null for INDONESIA, KOREAN, SPANISH, ITALIAN
     * and PORTUGUESE; for the seven covered it returns the same codes as Language.getAbbreviation.
     */
    public String getCurrentLanguageAbbreviation() {
        String abbreviation = null;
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
