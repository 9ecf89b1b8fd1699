/*
 * Maps a template animation id to keyframe data: getTemplateAnimationType turns an int into an
 * enum constant by its position, and getAnimationStates and getInterpolators each switch on that
 * constant to return one of the static arrays declared below. The two getters are independent and
 * share only the enum. In each state array the last argument starts at 0 and rises toward 1, and
 * the interpolator array of the same name holds one entry fewer.
 */
package com.melsatra.insta360.model.export;

import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.LinearInterpolation;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseIn;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseInOut;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseOut;

public class TemplateAnimation {
    
    /**
     * Declaration order is part of the contract, because getTemplateAnimationType looks constants
     * up by position; reordering or inserting entries changes which constant an existing id
     * resolves to.
     */
    public enum TemplateAnimationType {
        GROUP_PHOTO,//0
        SKY,//1
        FOOD,//2
        FACE_TO_FACE,//3
        ASTEROID_TO_AROUND,//4
        AROUND_TO_ASTERIOD,//5
        AROUND_TO_MAGICBALL,//6
        MULTI_PERSON_PHOTOGRAPH//7
    }

    /**
     * 根据id 确定animation type
     */
    public static TemplateAnimationType getTemplateAnimationType(int templateAnimationType) {
        // The id is used directly as an index into values(), so 4 gives ASTEROID_TO_AROUND; a
        // negative id or one above 7 throws ArrayIndexOutOfBoundsException rather than returning
        // null.
        return TemplateAnimationType.values()[templateAnimationType];
    }

    /**
     * 根据animation type 获取animationstatse
     */
    public static AnimationState[] getAnimationStates(TemplateAnimationType templateAnimationType) {
        // This returns the shared static array itself, so changing an element changes it for every
        // caller. Every current constant has a case, so null comes back only through default,
        // which only a constant added without a case would reach. A null type makes the switch
        // throw NullPointerException.
        AnimationState[] animationStates = null;
        switch (templateAnimationType) {
            case ASTEROID_TO_AROUND:
                animationStates = ANIMATIONSTATES_ASTEROID_TO_AROUND;
                break;
            case AROUND_TO_ASTERIOD:
                animationStates = ANIMATIONSTATES_AROUND_TO_ASTERIOD;
                break;
            case AROUND_TO_MAGICBALL:
                animationStates = ANIMATIONSTATES_AROUND_TO_MAGICBALL;
                break;
            case MULTI_PERSON_PHOTOGRAPH:
                animationStates = ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH;
                break;
            case GROUP_PHOTO:
                animationStates = ANIMATIONSTATES_GROUP_PHOTO;
                break;
            case FOOD:
                animationStates = ANIMATIONSTATES_FOOD;
                break;
            case SKY:
                animationStates = ANIMATIONSTATES_SKY;
                break;
            case FACE_TO_FACE:
                animationStates = ANIMATIONSTATES_FACE_TO_FACE;
                break;
            default:
                break;
        }
        return animationStates;
    }

    /**
     * 根据 animation type 获取 interpolators
     */
    public static Interpolator[] getInterpolators(TemplateAnimationType templateAnimationType) {
        // This lookup matches getAnimationStates; keep the two switches in step so each type gets
        // the state and interpolator arrays of the same name.
        Interpolator[] interpolators = null;
        switch (templateAnimationType) {
            case ASTEROID_TO_AROUND:
                interpolators = INTERPOLATORS_ASTEROID_TO_AROUND;
                break;
            case AROUND_TO_ASTERIOD:
                interpolators = INTERPOLATORS_AROUND_TO_ASTERIOD;
                break;
            case AROUND_TO_MAGICBALL:
                interpolators = INTERPOLATORS_AROUND_TO_MAGICBALL;
                break;
            case MULTI_PERSON_PHOTOGRAPH:
                interpolators = INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH;
                break;
            case GROUP_PHOTO:
                interpolators = INTERPOLATORS_GROUP_PHOTO;
                break;
            case FOOD:
                interpolators = INTERPOLATORS_FOOD;
                break;
            case SKY:
                interpolators = INTERPOLATORS_SKY;
                break;
            case FACE_TO_FACE:
                interpolators = INTERPOLATORS_FACE_TO_FACE;
                break;
            default:
                break;
        }
        return interpolators;
    }

    /**
     * The last argument rises through 0, 0.229, 0.5, 0.719, 0.919 and 0.996. The first two states
     * differ only in the fourth value, 180 then 0. The first three values then switch to 75, 482.4
     * and 0 while the fourth goes 0, -180 and -360.
     */
    public static AnimationState[] ANIMATIONSTATES_ASTEROID_TO_AROUND = new AnimationState[]{
            new AnimationState(137d, 800d, -90d, 180d, 0f),
            new AnimationState(137d, 800d, -90d, 0d, 0.229f),
            new AnimationState(75d, 482.40000000000003d, 0d, 0d, 0.5f),
            new AnimationState(75d, 482.40000000000003d, 0d, -180d, 0.719f),
            new AnimationState(75d, 482.40000000000003d, 0d, -360d, 0.919f),
            new AnimationState(75d, 482.40000000000003d, 0d, -360d, 0.996f)
    };

    /**
     * The fourth value turns from 0 to -360 by 0.7, and then the first three change to 120, 800
     * and -90 by 0.996.
     */
    public static AnimationState[] ANIMATIONSTATES_AROUND_TO_ASTERIOD = new AnimationState[]{
            new AnimationState(75d, 482.40000000000003d, 0d, 0d, 0f),
            new AnimationState(75d, 482.40000000000003d, 0d, -360d, 0.7f),
            new AnimationState(120d, 800d, -90d, -360d, 0.996f)
    };

    /**
     * This array ends at 0.81 rather than near 1, and its last state raises the second value to
     * 1440 while the fourth goes from -360 back to 0.
     */
    public static AnimationState[] ANIMATIONSTATES_AROUND_TO_MAGICBALL = new AnimationState[]{
            new AnimationState(75d, 482.40000000000003d, 0d, 0d, 0f),
            new AnimationState(75d, 482.40000000000003d, 0d, 0d, 0.05f),
            new AnimationState(75d, 482.40000000000003d, 0d, -360d, 0.71f),
            new AnimationState(75d, 1440d, 0d, 0d, 0.81f)
    };
    
    /**
     * The first value holds at 60 between the two end states at 75. The fourth value climbs by 45
     * per entry while the last value steps by about 0.102, then jumps to 0.969 for 360.
     */
    public static AnimationState[] ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH = new AnimationState[]{
            new AnimationState(75d, 482.40000000000003d, 0d, 0d, 0f),
            new AnimationState(60d, 482.40000000000003d, 0d, 0d, 0.102040812f),
            new AnimationState(60d, 482.40000000000003d, 0d, 45d, 0.20408162f),
            new AnimationState(60d, 482.40000000000003d, 0d, 90d, 0.30612245f),
            new AnimationState(60d, 482.40000000000003d, 0d, 135d, 0.40816325f),
            new AnimationState(60d, 482.40000000000003d, 0d, 180d, 0.51020408f),
            new AnimationState(60d, 482.40000000000003d, 0d, 225d, 0.6122449f),
            new AnimationState(60d, 482.40000000000003d, 0d, 270d, 0.71428567f),
            new AnimationState(60d, 482.40000000000003d, 0d, 315d, 0.8163265f),
            new AnimationState(75d, 482.40000000000003d, 0d, 360d, 0.9693877f)
    };

    /**
     * The end states differ only in the fourth value, which goes from -358.63 to -718.63, exactly
     * -360, with a middle state at 0.65.
     */
    public static AnimationState[] ANIMATIONSTATES_GROUP_PHOTO = new AnimationState[]{
            new AnimationState(95d, 912d, -17.32d, -358.63d, 0f),
            new AnimationState(154d, 776d, -90d, -504.77d, 0.65f),
            new AnimationState(95d, 912d, -17.32d, -718.63d, 1f)
    };

    /**
     * The end states differ only in the fourth value, which goes from 16.42 to 376.43, which is
     * 360.01 further.
     */
    public static AnimationState[] ANIMATIONSTATES_FOOD = new AnimationState[]{
            new AnimationState(103d, 898.4000000000001d, -90d, 16.42d, 0f),
            new AnimationState(140.84d, 800d, -81.4d, 120.7d, 0.35f),
            new AnimationState(140.84d, 800d, -35.07d, 256.32d, 0.7f),
            new AnimationState(103d, 898.4000000000001d, -90d, 376.43d, 1f)
    };

    /**
     * The end states differ only in the fourth value, which goes from 97.61 to -262.39, exactly
     * -360, through the state at 0.677.
     */
    public static AnimationState[] ANIMATIONSTATES_SKY = new AnimationState[]{
            new AnimationState(58d, 1080d, 4.16d, 97.61d, 0f),
            new AnimationState(149d, 752d, 87.86d, -94.46000000000001d, 0.677f),
            new AnimationState(58d, 1080d, 4.16d, -262.39d, 1f)
    };

    public static AnimationState[] ANIMATIONSTATES_FACE_TO_FACE = new AnimationState[]{
            new AnimationState(75d, 482.66400000000004d, 0d, 0d, 0f),
            new AnimationState(75d, 482.66400000000004d, 0d, 0d, 0.1f),
            new AnimationState(75d, 482.66400000000004d, 0d, -180d, 0.35f),
            new AnimationState(137d, 800d, -90d, -360d, 0.64f),
            new AnimationState(75d, 482.66400000000004d, 0d, -360d, 1f)
    };

    /**
     * Each interpolator array holds one entry fewer than its state array, five here against six,
     * which matches the gaps between consecutive states; keep that count when editing either side.
     */
    public static Interpolator[] INTERPOLATORS_ASTEROID_TO_AROUND = {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation()
    };

    public static Interpolator[] INTERPOLATORS_AROUND_TO_ASTERIOD = {
            new LinearInterpolation(),
            new QuarticEaseInOut()
    };

    public static Interpolator[] INTERPOLATORS_AROUND_TO_MAGICBALL = {
            new LinearInterpolation(),
            new LinearInterpolation(),
            new QuarticEaseInOut()
    };
    
    /**
     * Nine entries for the ten multi-person states, all quartic ease-in-out.
     */
    public static Interpolator[] INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH = {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut()
    };

    public static Interpolator[] INTERPOLATORS_GROUP_PHOTO = {
            new QuarticEaseOut(),
            new QuarticEaseInOut()
    };

    public static Interpolator[] INTERPOLATORS_FOOD = {
            new QuarticEaseOut(),
            new QuarticEaseIn(),
            new LinearInterpolation()
    };

    public static Interpolator[] INTERPOLATORS_SKY = {
            new QuarticEaseOut(),
            new QuarticEaseInOut()
    };

    public static Interpolator[] INTERPOLATORS_FACE_TO_FACE = {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation()
    };

    
}
