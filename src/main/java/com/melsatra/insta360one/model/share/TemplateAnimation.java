/*
 * Holds fixed keyframe tables for share-template camera animations, pairing each template type
 * with an array of AnimationState keyframes and an array of easing Interpolators.
 * getTemplateAnimationType turns an integer id into a TemplateAnimationType by enum position, and
 * getAnimationStates and getInterpolators then look up the matching pair for that type. In every
 * pair the interpolator array is one entry shorter than the state array, giving one easing per
 * step between consecutive states, and the last AnimationState argument rises through each state
 * array. The arrays are public static fields, so all callers share the same instances.
 */
package com.melsatra.insta360one.model.share;

import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.LinearInterpolation;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseIn;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseInOut;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseOut;

public class TemplateAnimation {
    /**
     * Six keyframes paired with the five INTERPOLATORS_ASTEROID_TO_AROUND entries; the last two
     * states differ only in their final argument (0.919 to 0.996), so the closing linear step
     * changes only that value.
     */
    public static AnimationState[] ANIMATIONSTATES_ASTEROID_TO_AROUND = {
            new AnimationState(137, 800, -90, 180, 0),
            new AnimationState(137, 800, -90, 0, 0.229f),
            new AnimationState(75, 482.40000000000003, 0, 0, 0.5f),
            new AnimationState(75, 482.40000000000003, 0, -180, 0.719f),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.919f),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.996f)
    };

    /**
     * Three keyframes for two steps: a linear step to 0.7 that changes only the fourth argument,
     * then a quartic ease-in-out step that changes the first three arguments together.
     */
    public static AnimationState[] ANIMATIONSTATES_AROUND_TO_ASTERIOD = {
            new AnimationState(75, 482.40000000000003, 0, 0, 0),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.7f),
            new AnimationState(120, 800, -90, -360, 0.996f)
    };

    /**
     * Four keyframes for three steps; the last state ends at 0.81 rather than near 1, and only its
     * second and fourth arguments differ from the state before it.
     */
    public static AnimationState[] ANIMATIONSTATES_AROUND_TO_MAGICBALL = {
            new AnimationState(75, 482.40000000000003, 0, 0, 0),
            new AnimationState(75, 482.40000000000003, 0, 0, 0.05f),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.71f),
            new AnimationState(75, 1440, 0, 0, 0.81f),
    };

    /**
     * Ten keyframes for nine quartic steps: the first step lowers the first argument from 75 to
     * 60, then the fourth argument climbs 45 per state from 0 to 360 with the final argument about
     * 0.102 apart, until the last state jumps to about 0.969 and returns the first argument to 75.
     */
    public static AnimationState[] ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH = {
            new AnimationState(75, 482.40000000000003, 0, 0, 0f),
            new AnimationState(60, 482.40000000000003, 0, 0, 0.10204081237316132),
            new AnimationState(60, 482.40000000000003, 0, 45, 0.20408162474632263),
            new AnimationState(60, 482.40000000000003, 0, 90, 0.30612245202064514),
            new AnimationState(60, 482.40000000000003, 0, 135, 0.40816324949264526),
            new AnimationState(60, 482.40000000000003, 0, 180, 0.5102040767669678),
            new AnimationState(60, 482.40000000000003, 0, 225, 0.6122449040412903),
            new AnimationState(60, 482.40000000000003, 0, 270, 0.714285671710968),
            new AnimationState(60, 482.40000000000003, 0, 315, 0.8163264989852905),
            new AnimationState(75, 482.40000000000003, 0, 360, 0.9693877100944519)
    };

    /**
     * First and last states share every argument except the fourth, which ends exactly 360 lower
     * (-358.63 to -718.63); the single middle state sits at 0.65.
     */
    public static AnimationState[] ANIMATIONSTATES_GROUP_PHOTO = {
            new AnimationState(95, 912, -17.32, -358.63, 0),
            new AnimationState(154, 776, -90, -504.77, 0.65f),
            new AnimationState(95, 912, -17.32, -718.63, 1f)
    };

    /**
     * Four keyframes at 0, 0.35, 0.70 and 1 for three steps, eased out, eased in, then linear; the
     * fourth argument only increases, from 16.42 to 376.43.
     */
    public static AnimationState[] ANIMATIONSTATES_FOOD = {
            new AnimationState(103, 898.4000000000001, -90, 16.42, 0),
            new AnimationState(140.84, 800, -81.4, 120.7, 0.35f),
            new AnimationState(140.84, 800, -35.07, 256.32, 0.70f),
            new AnimationState(103, 898.4000000000001, -90, 376.43, 1f)
    };

    /**
     * As with GROUP_PHOTO, first and last states differ only in the fourth argument, 360 lower at
     * the end (97.61 to -262.39), with one middle state at 0.677.
     */
    public static AnimationState[] ANIMATIONSTATES_SKY = {
            new AnimationState(58, 1080, 4.16, 97.61, 0f),
            new AnimationState(149, 752, 87.86, -94.46000000000001, 0.677f),
            new AnimationState(58, 1080, 4.16, -262.39, 1f)
    };

    /**
     * One easing per step of ANIMATIONSTATES_ASTEROID_TO_AROUND in the same order; adding or
     * removing a state in any state array needs a matching change in its interpolator array.
     */
    public static Interpolator[] INTERPOLATORS_ASTEROID_TO_AROUND = {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation()
    };

    public static Interpolator[] INTERPOLATORS_AROUND_TO_MAGICBALL = {
            new LinearInterpolation(),
            new LinearInterpolation(),
            new QuarticEaseInOut()
    };

    public static Interpolator[] INTERPOLATORS_AROUND_TO_ASTERIOD = {
            new LinearInterpolation(),
            new QuarticEaseInOut()
    };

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

    /**
     * Five keyframes for four steps; only the fourth state departs from the shared 75 and 482.664
     * first arguments, and the fourth argument reaches -360 there and stays.
     */
    public static AnimationState[] ANIMATIONSTATES_FACE_TO_FACE = {
            new AnimationState(75, 482.66400000000004, 0, 0, 0),
            new AnimationState(75, 482.66400000000004, 0, 0, 0.1f),
            new AnimationState(75, 482.66400000000004, 0, -180, 0.35f),
            new AnimationState(137, 800, -90, -360, 0.64f),
            new AnimationState(75, 482.66400000000004, 0, -360, 1f)
    };

    public static Interpolator[] INTERPOLATORS_FACE_TO_FACE = {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation()
    };

    /**
     * Maps an id to a type by enum position, so the id must be 0 to 7 in declaration order: 0
     * gives GROUP_PHOTO and 4 gives ASTEROID_TO_AROUND, while a negative id or one of 8 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public static TemplateAnimationType getTemplateAnimationType(int template_id) {
        return TemplateAnimationType.values()[template_id];
    }

    /**
     * Every current enum constant has a case, so null comes back only for a constant added later
     * without a case; a null type throws NullPointerException at the switch. The result is the
     * shared static array, so a caller's changes to it reach every later caller.
     */
    public static AnimationState[] getAnimationStates(TemplateAnimationType templateAnimationType) {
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
        }
        return animationStates;
    }

    /**
     * Same lookup as getAnimationStates with the same null and shared-array behaviour; callers
     * pairing the two rely on this result being one entry shorter than the matching state array.
     */
    public static Interpolator[] getInterpolators(TemplateAnimationType templateAnimationType) {
        Interpolator[] interpolators = null;
        switch (templateAnimationType) {
            case ASTEROID_TO_AROUND:
                interpolators = INTERPOLATORS_ASTEROID_TO_AROUND;
                break;
            case AROUND_TO_MAGICBALL:
                interpolators = INTERPOLATORS_AROUND_TO_MAGICBALL;
                break;
            case AROUND_TO_ASTERIOD:
                interpolators = INTERPOLATORS_AROUND_TO_ASTERIOD;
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
        }
        return interpolators;
    }

    /**
     * Declaration order is the id mapping used by getTemplateAnimationType, so reordering or
     * inserting constants changes which template each stored id selects.
     */
    public enum TemplateAnimationType {
        GROUP_PHOTO,
        SKY,
        FOOD,
        FACE_TO_FACE,
        ASTEROID_TO_AROUND,
        AROUND_TO_ASTERIOD,
        AROUND_TO_MAGICBALL,
        MULTI_PERSON_PHOTOGRAPH
    }
}
