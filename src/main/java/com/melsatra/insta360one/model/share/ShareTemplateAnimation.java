/*
 * Lists the template animations a share can use, each with a title string resource, a main icon
 * drawable, three side-icon ids and a string id. getTitle resolves the title through the
 * application singleton, so it needs AirApplication to be initialised; the other getters return
 * stored ints or the id unchanged.
 */
package com.melsatra.insta360one.model.share;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;

public enum ShareTemplateAnimation {
    /**
     * Every entry passes 0 for the left, middle and right icons, so those getters return 0 for
     * each value. Each id string equals its constant's name.
     */
    asteroid_to_around(R.string.template_animation_asteroid_to_around, R.drawable.share_ic_motion06, 0, 0, 0, "asteroid_to_around"),
    around_to_asteriod(R.string.template_animation_around_to_asteriod, R.drawable.share_ic_motion10, 0, 0, 0, "around_to_asteriod"),
    around_to_magicball(R.string.template_animation_around_to_magicball, R.drawable.share_ic_motion12, 0, 0, 0, "around_to_magicball"),
    multi_person_photograph(R.string.template_animation_multi_person_photograph, R.drawable.vision_ic_around2, 0, 0, 0, "multi_person_photograph"),
    group_photo(R.string.template_animation_group_photo, R.drawable.share_ic_motion03, 0, 0, 0, "group_photo"),
    sky(R.string.template_animation_sky, R.drawable.share_ic_motion02, 0, 0, 0, "sky"),
    food(R.string.template_animation_food, R.drawable.share_ic_motion04, 0, 0, 0, "food"),
    face_to_face(R.string.template_face_to_face, R.drawable.share_ic_motion13, 0, 0, 0, "face_to_face"),
    ;

    /**
     * These strings repeat the entries' ids, so a stored id can be compared with them without
     * going through the enum.
     */
    public static final String ASTEROID_TO_AROUND = "asteroid_to_around";
    public static final String AROUND_TO_ASTERIOD = "around_to_asteriod";
    public static final String AROUND_TO_MAGICBALL = "around_to_magicball";
    public static final String MULTI_PERSON_PHOTOGRAPH = "multi_person_photograph";
    public static final String GROUP_PHOTO = "group_photo";
    public static final String SKY = "sky";
    public static final String FOOD = "food";
    public static final String FACE_TO_FACE = "face_to_face";


    private int mTitle;
    private int mIcon;
    private int mLeftIcon;
    private int mMiddleIcon;
    private int mRightIcon;

    private String mId;

    ShareTemplateAnimation(int title, int icon, int leftIcon, int middleIcon, int rightIcon, String id) {
        mTitle = title;
        mIcon = icon;
        mLeftIcon = leftIcon;
        mMiddleIcon = middleIcon;
        mRightIcon = rightIcon;
        mId = id;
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
     * Resolved on each call, so the text comes from the application's resources at call time.
     */
    public String getTitle() {
        return AirApplication.getInstance().getString(mTitle);
    }

    public String getId() {
        return mId;
    }
}
