/*
 * Lists the template animations, each holding a title string resource and a main icon resource,
 * with the title resolved to text when getTitle is called. Every constant passes 0 for the left,
 * middle and right icons, so those getters return 0. The order of the constants sets their ordinal
 * and the order that values() returns.
 */
package com.melsatra.insta360.share.ui.single;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public enum TemplateAnimationItem {

    asteroid_to_around(R.string.template_animation_asteroid_to_around, R.drawable.share_ic_motion06, 0, 0, 0),
    around_to_asteriod(R.string.template_animation_around_to_asteriod,R.drawable.share_ic_motion10, 0, 0, 0),
    around_to_magicball(R.string.template_animation_around_to_magicball, R.drawable.share_ic_motion12, 0, 0, 0),
    multi_person_photograph(R.string.template_animation_multi_person_photograph, R.drawable.vision_ic_around2, 0, 0, 0),
    group_photo(R.string.template_animation_group_photo, R.drawable.share_ic_motion03, 0, 0, 0),
    sky(R.string.template_animation_sky, R.drawable.share_ic_motion02, 0, 0, 0),
    food(R.string.template_animation_food, R.drawable.share_ic_motion04, 0, 0, 0),
    face_to_face(R.string.template_face_to_face, R.drawable.share_ic_motion13, 0, 0, 0);

    private int mIcon;
    private int mLeftIcon;
    private int mMiddleIcon;
    private int mRightIcon;
    private int mTitle;

    /**
     * Arguments are in the order title resource, main icon, then left, middle and right icon
     * resources.
     */
    TemplateAnimationItem(int title, int icon, int leftIcon, int middleIcon, int rightIcon) {
        mTitle = title;
        mIcon = icon;
        mLeftIcon = leftIcon;
        mMiddleIcon = middleIcon;
        mRightIcon = rightIcon;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getLeftIcon() {
        return mLeftIcon;
    }

    public int getMiddleIcon() {
        return mMiddleIcon;
    }

    public int getRightIcon() {
        return mRightIcon;
    }

    /**
     * The text is looked up on each call, so it follows the current string source instead of a
     * value cached when the enum was loaded.
     */
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(mTitle);
    }
}
