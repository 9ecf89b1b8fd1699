/*
 * Immutable tab description handed to the tab layout library, which reads the title and the two
 * drawable ids through the CustomTabEntity getters.
 */
package com.melsatra.insta360.model.shareto;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of a CommonTabLayout: its title and its icons when selected and not.
 */
public class TabEntity implements CustomTabEntity {

    private final String mTitle;
    private final int mSelectedIcon;
    private final int mUnSelectedIcon;

    /**
     * The icons are drawable resource ids, stored without any check, so an id of 0 reaches the tab
     * layout unchanged.
     */
    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        mTitle = title;
        mSelectedIcon = selectedIcon;
        mUnSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return mTitle;
    }

    @Override
    public int getTabSelectedIcon() {
        return mSelectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return mUnSelectedIcon;
    }
}
