/*
 * Static factories for small UI effects: an endless rotation, a short background colour fade, and
 * a string with one range coloured dark grey.
 */
package g.channel.union;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationHelper {
    
    /**
     * Pivots on the view's centre and restarts forever at constant speed; duration 1000 with
     * degrees 360 gives one full turn per second. The caller has to cancel it.
     */
    public static RotateAnimation createRotateAnimation(long duration, float degrees) {
        RotateAnimation animation = new RotateAnimation(0f, degrees,
                                                               RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                                               RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        return animation;
    }
    
    public static ObjectAnimator createBackgroundAnimator(View view, @ColorInt int from, @ColorInt int to) {
        ObjectAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor", new int[]{from, to});
        animator.setDuration(250);
        // Without ArgbEvaluator, the packed colour ints would be interpolated as plain numbers,
        // flashing unrelated colours during the 250 ms fade.
        animator.setEvaluator(new ArgbEvaluator());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }
    
    public static SpannableString buildColoredText(String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        try {
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; a start or end outside the text throws, and
            // the catch returns the text uncoloured.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), start, end, 33);
        } catch (Exception ignored) {
        }
        return spannable;
    }
}
