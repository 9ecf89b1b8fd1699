/*
 * The gender row keeps the raw gender number for editing and shows its localized name as the
 * value. setValue takes the number as a string: "1" stores 1 in mIntValue and the female label in
 * mValue, while "-1" or any other number shows the not-set label. A tap opens GenderActivity,
 * passing the number, not the label, under KEY_GENDER.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.user.GenderActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ProfileItemGender extends ProfileItem {
    /**
     * Stays 0 until setValue runs.
     */
    private int mIntValue;

    public ProfileItemGender() {
        mShowArrow = true;
        mType = TYPE_STRING;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.gender);
    }

    @Override
    public void setValue(String val) {
        // Integer.valueOf throws NumberFormatException for null or non-numeric input, which stops
        // the method before mValue changes.
        mIntValue = Integer.valueOf(val);
        // The label is chosen by the exact string, not by the parsed number, so "01" stores 1 in
        // mIntValue but shows the not-set label.
        switch (val) {
            case "0":
                mValue = FrameworksStringUtils.getInstance().getString(R.string.male);
                break;
            case "1":
                mValue = FrameworksStringUtils.getInstance().getString(R.string.female);
                break;
            default:
                mValue = FrameworksStringUtils.getInstance().getString(R.string.not_set);
                break;
        }
    }

    @Override
    public void onClick(Context context) {
        final Intent intent = new Intent(context, GenderActivity.class);
        intent.putExtra(KEY_GENDER, mIntValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}
