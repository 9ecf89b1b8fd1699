/*
 * A text row with no arrow and a divider below it, whose tap does nothing.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;

public class ProfileItemBind extends ProfileItem {

    public ProfileItemBind() {
        mType = TYPE_STRING;
        mShowArrow = false;
    }

    @Override
    public void onClick(Context context) {
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}
