/*
 * Keeps the watermark logos in three groups: fixed built-in INSTA logos, fixed NONE options and
 * user CUSTOM logos. Custom logos are stored in one preference string as serialized JSON objects,
 * each followed by "-", newest first. The constructor parses that string, drops entries whose
 * image file is gone, and restores the current logo id or a language-based default. Add, delete
 * and update edit the list in memory and rewrite the preference string by text replacement, so
 * each entry's stored text must match its logo's toString exactly.
 */
package com.melsatra.insta360.model.manager;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.model.Logo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AirLogoManager {

    /**
     * Built eagerly, so preferences are read when the class loads.
     */
    private static AirLogoManager instance = new AirLogoManager();
    private Logger logger = Logger.getLogger(AirLogoManager.class, true);

    public static AirLogoManager getInstance() {
        return instance;
    }

    private Logo mCurrentLogo;

    private List<Logo> mInstaLogoList;
    private List<Logo> mCustomLogoList;
    private List<Logo> mNoneLogoList;

    public static final String DEFAULT_LOGO_AIR_LOGO_BLACK = "default_logo_air_logo_black";
    public static final String DEFAULT_LOGO_AIR_LOGO_WHITE = "default_logo_air_logo_white";
    public static final String DEFAULT_LOGO_AIR_LOGO_BABY = "default_logo_air_logo_baby";

    public static final String DEFAULT_LOGO_BLACK = "default_logo_black";
    public static final String DEFAULT_LOGO_WHITE = "default_logo_white";
    public static final String DEFAULT_LOGO_NONE = "default_logo_none";



    private AirLogoManager() {
        // Fixed-size lists from Arrays.asList; only the custom list can grow or shrink.
        mInstaLogoList = Arrays.asList(
                new Logo(Logo.LogoType.INSTA,DEFAULT_LOGO_AIR_LOGO_BLACK),
                new Logo(Logo.LogoType.INSTA,DEFAULT_LOGO_AIR_LOGO_WHITE),
                new Logo(Logo.LogoType.INSTA,DEFAULT_LOGO_AIR_LOGO_BABY));
        mCustomLogoList = new ArrayList<>();
        mNoneLogoList = Arrays.asList(
                new Logo(Logo.LogoType.NONE,DEFAULT_LOGO_BLACK),
                new Logo(Logo.LogoType.NONE,DEFAULT_LOGO_WHITE),
                new Logo(Logo.LogoType.NONE,DEFAULT_LOGO_NONE));

        //import from SharedPreferences on phone
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        logger.d("allLogoJsonStr " + allLogoJsonStr);
        // Splits only on a hyphen right after a closing brace, so hyphens inside JSON values
        // survive. Example: "{a}-{b}-" gives "{a}" and "{b}", and the trailing empty piece is
        // dropped.
        String[] allLogoJsonStrs = allLogoJsonStr.split("(?<=\\})-");
        for (String logoJsonStr : allLogoJsonStrs) {
            if (!logoJsonStr.equals("")) {
                JSONObject json;
                try {
                    json = new JSONObject(logoJsonStr);
                    Logo logo = new Logo(Logo.LogoType.CUSTOM, json);
                    // check invalid and if valid add to custom logo list
                    if (new File(logo.getLogoId()).exists()) {
                        mCustomLogoList.add(logo);
                    } else {
                        allLogoJsonStr = allLogoJsonStr.replace(logoJsonStr + "-", "");
                        SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String logoId = SharedPreferenceUtils.getString("setting_current_logo", "");
        // Falls back to the default when nothing is saved or the saved id no longer matches any
        // logo.
        if (logoId.equals("") || getLogo(logoId) == null) {
            logoId = getDefaultLogo();
        }
        setCurrentLogo(getLogo(logoId));
    }

    /**
     * Returns the live lists, not copies.
     */
    public List<Logo> getLogoList(Logo.LogoType LogoType) {
        switch (LogoType) {
            case CUSTOM:
                return mCustomLogoList;
            case INSTA:
                return mInstaLogoList;
            case NONE:
                return mNoneLogoList;
            default:
                return null;
        }
    }

    /**
     * Search order for getLogo is built-in, then custom, then none; the first id match wins.
     */
    private List<Logo> getAllLogoList() {
        List<Logo> all = new ArrayList<>();
        all.addAll(mInstaLogoList);
        all.addAll(mCustomLogoList);
        all.addAll(mNoneLogoList);
        return all;
    }

    public Logo getCurrentLogo() {
        return mCurrentLogo;
    }

    public void setCurrentLogo(Logo Logo) {
        mCurrentLogo = Logo;
        // The id is persisted so that the constructor can restore the choice.
        SharedPreferenceUtils.setString("setting_current_logo", Logo.getLogoId());
    }

    public Logo getLogo(String logoId) {

        logger.d("getLogo() " + logoId);
        List<Logo> allLogoList = getAllLogoList();
        for (Logo logo : allLogoList) {
            if (logo.getLogoId().equals(logoId)) {
                return logo;
            }

        }
        return null;
    }

    public void addCustomLogo(Logo Logo) {
        // New logos go first in memory and are prepended in storage, so both stay newest-first.
        mCustomLogoList.add(0, Logo);
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        SharedPreferenceUtils.setString("setting_customized_logo_list", Logo.toString() + "-" + allLogoJsonStr);

    }

    public void deleteCustomLogo(Logo logo) {

        // Example: custom [A,B,C] with B current; deleting B selects A, one index back. Deleting A
        // at index 0 clamps to 0 and selects B, and an emptied list falls back to the default
        // logo.
        if (logo == mCurrentLogo) {
            int index = mCustomLogoList.indexOf(mCurrentLogo);
            mCustomLogoList.remove(logo);
            if (mCustomLogoList.size() > 0) {
                if (--index < 0) {
                    index = 0;
                }
                // set current Logo
                setCurrentLogo(mCustomLogoList.get(index));
            } else {
                setCurrentLogo(getLogo(getDefaultLogo()));
            }
        } else {
            mCustomLogoList.remove(logo);
        }

        // update SharedPreferences
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        allLogoJsonStr = allLogoJsonStr.replace(logo.toString() + "-", "");
        SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);

        // delete Logo File in local disk
        new File(logo.getLogoId()).delete();

    }

    public void updateCustomLogo(Logo logo, int angle, int rotation, float alpha) {
        // The old serialized text is captured before the setters change it, so the stored entry
        // can still be found and replaced.
        String oldLogoJsonStr = logo.toString() + "-";
        logo.setAngle(angle);
        logo.setRotation(rotation);
        logo.setAlpha(alpha);

        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        allLogoJsonStr = allLogoJsonStr.replace(oldLogoJsonStr, logo.toString() + "-");
        SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);

    }

    private String getDefaultLogo() {
        if ("".equals("GooglePlay")) {
            return DEFAULT_LOGO_BLACK;
        } else {
            // Under simplified Chinese the default is the black Air logo; otherwise it is the
            // plain black logo.
            return AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ? DEFAULT_LOGO_AIR_LOGO_BLACK : DEFAULT_LOGO_BLACK;
        }
    }

    public boolean isLogoOn() {
        // The logo counts as off only when the NONE entry "default_logo_none" is current.
        return !getCurrentLogo().getLogoId().equals(AirLogoManager.DEFAULT_LOGO_NONE);
    }
}
