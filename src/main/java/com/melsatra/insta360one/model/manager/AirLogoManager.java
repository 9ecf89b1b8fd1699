/*
 * Keeps the camera's watermark logo choices: two fixed built-in lists, a list of imported custom
 * logos kept in shared preferences, and the currently selected logo. The single instance is
 * created eagerly. Its constructor loads the custom list, drops entries whose image file is gone,
 * then restores the saved selection or falls back to a language-based default. Every add, delete
 * or update edits both the in-memory list and the preference string. That string holds each logo's
 * JSON text followed by a hyphen, newest first. Matching relies on Logo.toString() reproducing
 * that stored text exactly.
 */
package com.melsatra.insta360one.model.manager;

import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.model.manager.model.Logo;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AirLogoManager {

    private Logger logger = Logger.getLogger(AirLogoManager.class, true);

    /**
     * Created during class initialisation, so the preference reads in the constructor happen the
     * first time the class is used.
     */
    private static AirLogoManager instance = new AirLogoManager();

    public static final String DEFAULT_LOGO_AIR_LOGO_BABY = "default_logo_air_logo_baby";
    public static final String DEFAULT_LOGO_AIR_LOGO_BLACK = "default_logo_air_logo_black";
    public static final String DEFAULT_LOGO_AIR_LOGO_WHITE = "default_logo_air_logo_white";
    public static final String DEFAULT_LOGO_BLACK = "default_logo_black";
    public static final String DEFAULT_LOGO_WHITE = "default_logo_white";
    public static final String DEFAULT_LOGO_NONE = "default_logo_none";

    /**
     * Fixed-size lists from Arrays.asList; getLogoList returns them as they are, so adding to or
     * removing from them throws UnsupportedOperationException.
     */
    private List<Logo> mInstaLogoList = Arrays.asList(
            new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_AIR_LOGO_BLACK),
            new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_AIR_LOGO_WHITE),
            new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_AIR_LOGO_BABY)
    );

    private List<Logo> mNoneLogoList = Arrays.asList(
            new Logo(Logo.LogoType.NONE, DEFAULT_LOGO_BLACK),
            new Logo(Logo.LogoType.NONE, DEFAULT_LOGO_WHITE),
            new Logo(Logo.LogoType.NONE, DEFAULT_LOGO_NONE)
    );
    /**
     * Custom logos in the same newest-first order as the preference string; each logo id doubles
     * as the path of its image file.
     */
    private List<Logo> mCustomLogoList = new ArrayList<>();

    private Logo mCurrentLogo;

    private AirLogoManager() {
        // 读取导入的 logo 列表
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        logger.d("allLogoJsonStr " + allLogoJsonStr);
        // The lookbehind splits only on a hyphen directly after a closing brace, so hyphens inside
        // the JSON survive: "{a}-{b}-" yields "{a}" and "{b}", and an empty preference yields one
        // empty piece that the next check skips.
        String[] allLogoJsonStrs = allLogoJsonStr.split("(?<=\\})-");
        for (String logoJsonStr : allLogoJsonStrs) {
            if (logoJsonStr.equals("")) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(logoJsonStr);
                Logo customLogo = new Logo(Logo.LogoType.CUSTOM, json);
                // An entry whose file no longer exists is removed from the stored string at once,
                // so it is not read again on the next start; malformed JSON is only printed and
                // stays in place.
                if (new File(customLogo.getLogoId()).exists()) {
                    mCustomLogoList.add(customLogo);
                } else {
                    allLogoJsonStr = allLogoJsonStr.replace(logoJsonStr + "-", "");
                    SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 设置当前选中的 logo
        String logoId = SharedPreferenceUtils.getString("setting_current_logo", "");
        // A saved id that no longer resolves, such as a deleted custom logo, falls back to the
        // default, which is always in a built-in list, so the current logo is set here.
        if (logoId.equals("") || getLogo(logoId) == null) {
            logoId = getDefaultLogo();
        }
        setCurrentLogo(getLogo(logoId));
    }

    public static AirLogoManager getInstance() {
        return instance;
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through it are not written to
     * the preference string.
     */
    public List<Logo> getLogoList(Logo.LogoType logoType) {
        List<Logo> logoList = null;
        switch (logoType) {
            case CUSTOM:
                logoList = mCustomLogoList;
                break;
            case INSTA:
                logoList = mInstaLogoList;
                break;
            case NONE:
                logoList = mNoneLogoList;
                break;
        }
        return logoList;
    }

    /**
     * Builds a fresh list on each call in the order built-in, custom, none, which sets the search
     * order for getLogo.
     */
    private List<Logo> getAllLogoList() {
        List<Logo> allLogoList = new ArrayList<>();
        allLogoList.addAll(mInstaLogoList);
        allLogoList.addAll(mCustomLogoList);
        allLogoList.addAll(mNoneLogoList);
        return allLogoList;
    }

    public Logo getCurrentLogo() {
        return mCurrentLogo;
    }

    /**
     * Persists only the id, which the constructor resolves back through getLogo on the next start;
     * the argument must not be null.
     */
    public void setCurrentLogo(Logo selectedLogo) {
        mCurrentLogo = selectedLogo;
        SharedPreferenceUtils.setString("setting_current_logo", selectedLogo.getLogoId());
    }

    /**
     * Linear search that returns the first logo whose id equals the argument, or null when none
     * matches.
     */
    public Logo getLogo(String logoId) {
        logger.d("getLogo() " + logoId);
        Logo targetLogo = null;
        List<Logo> allLogoList = getAllLogoList();
        for (Logo logo : allLogoList) {
            if (logo.getLogoId().equals(logoId)) {
                targetLogo = logo;
                break;
            }
        }
        return targetLogo;
    }

    /**
     * Prepends both in memory and in the stored string, keeping the two in the same newest-first
     * order.
     */
    public void addCustomLogo(Logo logo) {
        mCustomLogoList.add(0, logo);
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        SharedPreferenceUtils.setString("setting_customized_logo_list", logo.toString() + "-" + allLogoJsonStr);
    }

    public void deleteCustomLogo(Logo logo) {
        // When the selected logo is deleted, the selection moves to the entry before it, or to the
        // new first entry if it was first: with [A, B, C] and B selected, removing B selects A,
        // and removing A from [A, B] selects B.
        if (logo == mCurrentLogo) {
            int index = mCustomLogoList.indexOf(mCurrentLogo);
            mCustomLogoList.remove(logo);
            if (mCustomLogoList.size() > 0) {
                --index;
                if (index < 0) {
                    index = 0;
                }
                setCurrentLogo(mCustomLogoList.get(index));
            } else {
                setCurrentLogo(getLogo(getDefaultLogo()));
            }
        } else {
            mCustomLogoList.remove(logo);
        }
        // The stored entry is found by its exact JSON text plus hyphen, and after that the image
        // file itself is deleted.
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        allLogoJsonStr = allLogoJsonStr.replace(logo.toString() + "-", "");
        SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);
        new File(logo.getLogoId()).delete();
    }

    public void updateCustomLogo(Logo logo, int angle, int rotation, float alpha) {
        // The old text must be captured before the setters run; otherwise the replace below would
        // not find the stored entry.
        String oldLogoJsonStr = logo.toString() + "-";
        logo.setAngle(angle);
        logo.setRotation(rotation);
        logo.setAlpha(alpha);
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        allLogoJsonStr = allLogoJsonStr.replace(oldLogoJsonStr, logo.toString() + "-");
        SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);
    }

    private String getDefaultLogo() {
        // The two literals never match, so the language decides: the air logo black for Simplified
        // Chinese, plain black otherwise.
        if ("Official".equals("GooglePlay")) {
            return DEFAULT_LOGO_BLACK;
        } else {
            return AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ? DEFAULT_LOGO_AIR_LOGO_BLACK : DEFAULT_LOGO_BLACK;
        }
    }

    /**
     * True for every logo except the built-in none entry; it needs a current logo, which the
     * constructor always sets.
     */
    public boolean isLogoOn() {
        return !getCurrentLogo().getLogoId().equals(DEFAULT_LOGO_NONE);
    }

}
