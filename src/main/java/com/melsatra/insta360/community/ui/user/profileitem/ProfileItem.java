/*
 * Base for one profile row. It holds the label, optional sub text, the displayed value, whether
 * that value is text or an image, and an arrow flag. Subclasses fill these in their constructors
 * and decide what a tap does and whether a divider shows. The KEY_ constants are string keys,
 * which the subclasses shown use as Intent extra names.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;

public abstract class ProfileItem {
    protected String mPrimaryText;
    /**
     * There is no setter, so this stays null unless a subclass assigns it; ProfileAdapter then
     * hides the sub text line.
     */
    protected String mSubText;
    protected String mValue;
    /**
     * Holds TYPE_STRING or TYPE_IMAGE; ProfileAdapter treats anything other than TYPE_IMAGE as
     * text.
     */
    protected int mType;
    public boolean mShowArrow;

    public final static String KEY_AVATAR = "avatar";
    public final static String KEY_NICK_NAME = "nickname";
    public final static String KEY_EMAIL = "email";
    public final static String KEY_GENDER = "gender";
    public final static String KEY_FOLLOWER_OR_FOLLOWING = "follow_or_following";
    public final static String KEY_BIND_PLATFORM = "platform";
    public final static String KEY_BIND_NAME = "bind_name";
    public final static String KEY_USER_ID = "user_id";
    public final static String KEY_DESCRIPTION = "description";

    public void setType(int type) {
        mType = type;
    }

    /**
     * Stores the string as given; subclasses may override it to convert the value, as
     * ProfileItemGender does.
     */
    public void setValue(String val) {
        mValue = val;
    }

    public final static int TYPE_STRING = 1;
    public final static int TYPE_IMAGE = 2;

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public void setPrimaryText(String primaryText) {
        mPrimaryText = primaryText;
    }

    public String getSubText() {
        return mSubText;
    }

    public int getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public abstract void onClick(Context context);

    public abstract boolean isShowBaseLine();
}
