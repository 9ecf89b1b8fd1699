/*
 * Holds a title string and an int icon resource id, set once in the constructor and only read back
 * through the two getters.
 */
package com.melsatra.insta360.community.ui.community.bean;

/**
 * One row of a post's or comment's "more" menu: its title and its icon.
 */
public class MenuItem {

    private String mTitle;
    private int mIconRes;

    public MenuItem(String title, int iconRes) {
        mTitle = title;
        mIconRes = iconRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getResourceId() {
        return mIconRes;
    }
}
