/*
 * Builds slide animations whose offsets are fractions of the animated view's own size. Landscape
 * ones move horizontally between one full width to the left and the resting position. Portrait
 * ones move vertically by a chosen multiple of the view's height. setupAnim sets only the
 * duration, which is 300 ms unless a caller passes another.
 */
package com.bytedance.ugame.module.drawer.api.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    private static final int ANIMATION_DURATION = 300;

    /**
     * X runs from -1 to 0 of the view's own width, so the view enters from one full width to the
     * left.
     */
    public static TranslateAnimation getLandscapeSlideInAnim() {
        final TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        setupAnim(anim, ANIMATION_DURATION);
        return anim;
    }

    /**
     * Reverse of the landscape slide-in: X runs from 0 to -1 of the view's own width.
     */
    public static Animation getLandscapeSlideOutAnim() {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        setupAnim(anim, ANIMATION_DURATION);
        return anim;
    }

    public static TranslateAnimation getPortraitSlideInAnim() {
        return getPortraitSlideInAnim(2f, ANIMATION_DURATION);
    }

    /**
     * Y starts scale times the view's own height below its position and ends at 0; the default
     * scale 2 starts two heights down.
     */
    public static TranslateAnimation getPortraitSlideInAnim(float scale, int duration) {
        final TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, scale,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        setupAnim(anim, duration);
        return anim;
    }

    public static TranslateAnimation getPortraitSlideOutAnim() {
        return getPortraitSlideOutAnim(2f, ANIMATION_DURATION);
    }

    /**
     * Y runs from 0 to scale times the view's own height, so the default scale 2 ends two heights
     * below the start.
     */
    public static TranslateAnimation getPortraitSlideOutAnim(float scale, int duration) {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, scale);
        setupAnim(anim, duration);
        return anim;
    }

    private static void setupAnim(Animation anim, int duration) {
        anim.setDuration(duration);
    }

}
