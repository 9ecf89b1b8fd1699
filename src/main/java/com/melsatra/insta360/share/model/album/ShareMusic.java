/*
 * Lists the music choices. Each one has a display name, a style label loaded from string
 * resources, and an index number.
 */
package com.melsatra.insta360.share.model.album;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public enum  ShareMusic {

    /**
     * None has no style and index -1. The tracks below use indexes 1 to 5 in declaration order.
     */
    None            ("None"                          , ""                                                            , -1),
    /**
     * Style labels are resolved once, when the enum class is first loaded. Labels therefore keep
     * the language active at that moment, even if the locale changes later.
     */
    Sight_Seeing_With_You("Sight Seeing With You"    , FrameworksStringUtils.getInstance().getString(R.string.dynamic)    , 1),
    Slow_Walk_Down_The_Lane("Slow Walk Down The Lane", FrameworksStringUtils.getInstance().getString(R.string.cheerful)   , 2),
    Sound_Lighter("Sound Lighter"                    , FrameworksStringUtils.getInstance().getString(R.string.blues)      , 3),
    Sunny_Day("Sunny Day"                            , FrameworksStringUtils.getInstance().getString(R.string.romantic)   , 4),
    Sweet_Moments("Sweet Moments"                    , FrameworksStringUtils.getInstance().getString(R.string.popular)    , 5);

    private String mName;
    private String mStyle;
    private int mPostIndex;

    ShareMusic(String name, String style, int postIndex) {
        mName = name;
        mStyle = style;
        mPostIndex = postIndex;
    }

    public String getName() {
        return mName;
    }

    public String getStyle() {
        return mStyle;
    }

    /**
     * Returns the index given in the constant's declaration.
     */
    public int getPostIndex() {
        return mPostIndex;
    }
}
