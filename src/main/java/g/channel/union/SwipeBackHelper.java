/*
 * Adds an iOS-style swipe right to go back to an Activity. The helper builds a SwipeBackLayout,
 * and the layout takes the window's content view and re-parents it as its own child. Horizontal
 * right drags are then intercepted and move the content sideways over a darkening mask. When the
 * finger lifts, the content either slides back to 0 or slides off the screen. Sliding off calls
 * the Activity's onBackPressed and sets the helper's finished flag.
 */
package g.channel.union;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackHelper {
    private SwipeBackLayout layout;
    /**
     * Set only when the slide-out animation ends. It is read through isFinished().
     */
    private boolean finished;
    private boolean handled;

    /**
     * Building the layout re-parents the content view right away. A PayBaseActivity also gets this
     * helper as its callback.
     */
    public SwipeBackHelper(Activity activity) {
        layout = new SwipeBackLayout(activity);
        layout.setActivity(activity);
        if (activity instanceof PayBaseActivity) {
            ((PayBaseActivity) activity).setCallback(this);
        }
    }

    /**
     * 设置背景色
     *
     * @param color 色值，如："#80000000"
     */
    public void setMaskColor(String color) {
        if (layout.contentView != null) {
            // Color.parseColor throws IllegalArgumentException for an unparsable string such as a
            // missing '#'.
            layout.contentView.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * 设置侧滑退出使能
     *
     * @param enabled 默认true
     */
    public void setSwipeEnabled(boolean enabled) {
        if (layout.contentView != null) {
            layout.swipeEnabled = enabled;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    class SwipeBackLayout extends FrameLayout {
        private float downX = 0;
        private float downY = 0;
        private int touchSlop = 0;
        private VelocityTracker velocityTracker;
        private ViewGroup decorView;
        private View contentView;
        private Activity activity;
        private int screenWidth;
        private boolean swipeEnabled = true;
        private boolean fadeEnabled = true;

        public SwipeBackLayout(Context context) {
            this(context, null);
        }

        public SwipeBackLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            // touchSlop is scaled to the display density. Three times this value is the drag
            // distance needed before a swipe counts.
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Kept so that the drag distance can be turned into a fade fraction in
            // processTouchEvent.
            screenWidth = w;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return shouldInterceptSwipe(ev);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!swipeEnabled) {
                return false;
            }
            processTouchEvent(event);
            // Returning true makes this layout the target of the rest of the gesture, so it keeps
            // receiving the MOVE and UP events.
            return true;
        }

        /**
         * 创建侧滑Layout
         *
         * @param activity 宿主Activity
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
            wrapContent();
        }

        /**
         * Swaps this layout into the content view's old slot, with the content as its only child.
         * The white background keeps the content opaque, so the mask drawn on this layout shows
         * only in the area the content has left uncovered.
         */
        private void wrapContent() {
            decorView = (ViewGroup) this.activity.getWindow().getDecorView();
            contentView = decorView.findViewById(android.R.id.content);
            ViewGroup parentView = (ViewGroup) contentView.getParent();
            parentView.removeView(contentView);
            addView(contentView);
            contentView.setBackgroundColor(Color.WHITE);
            parentView.addView(this);
        }

        /**
         * downX and downY are recorded only here, and processTouchEvent measures drags against
         * them. Example with a slop of 8px: the gesture is taken over only after 24px of rightward
         * movement, with less than 24px vertical and vertical no larger than horizontal.
         */
        private boolean shouldInterceptSwipe(MotionEvent ev) {
            if (!swipeEnabled) {
                return false;
            }
            boolean intercept = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float yDistance = Math.abs(ev.getY() - downY);
                    final float xDistance = Math.abs(ev.getX() - downX);
                    if ((yDistance >= touchSlop * 3) || (yDistance > xDistance)) {
                        break;
                    }
                    // delX is signed, so leftward drags never start a swipe.
                    float delX = ev.getX() - downX;
                    if (delX >= touchSlop * 3) {
                        intercept = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
            return intercept;
        }

        private void processTouchEvent(MotionEvent ev) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Units of 1000 give pixels per second. The velocity is computed only on MOVE,
                    // so at UP the value comes from the last move.
                    velocityTracker.computeCurrentVelocity(1000);
                    float delX = ev.getX() - downX;
                    if (delX > 0) {
                        if (fadeEnabled) {
                            // Example: dragging half the screen width gives factor 0.5 and alpha
                            // 38. A drag of 0 would give 76.
                            setBackgroundColor(computeShadowColor(1 - delX / screenWidth));
                        } else {
                            setBackgroundColor(Color.TRANSPARENT);
                        }
                        contentView.setTranslationX(delX);
                        KeyboardHelper.hideSoftInput(getContext());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The content is dismissed if it is dragged at least a third of its width or
                    // flung faster than 4000 px/s. Otherwise it springs back, and the tracker is
                    // kept for the next gesture.
                    if (contentView.getTranslationX() >= contentView.getMeasuredWidth() / 3
                            || velocityTracker.getXVelocity() > 4000) {
                        animateOut();
                        recycleVelocityTracker();
                    } else {
                        open();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    open();
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns black at 30% of factor times 255, so at most 76 alpha.
         */
        private int computeShadowColor(float factor) {
            double alpha = factor * 255.0F;
            return Color.argb((int) (alpha * 0.3), 0, 0, 0);
        }

        private void open() {
            contentView.clearAnimation();
            ObjectAnimator.ofFloat(contentView, TRANSLATION_X, 0).start();
        }

        private void animateOut() {
            contentView.clearAnimation();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.getMeasuredWidth());
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setBackgroundColor(Color.TRANSPARENT);
                    // Set before onBackPressed so that isFinished() already returns true while the
                    // back handling runs. Any exception from that call is swallowed.
                    finished = true;
                    try {
                        activity.onBackPressed();
                    } catch (Exception ignored) {
                    }
                }
            });
            objectAnimator.start();
        }

        private void recycleVelocityTracker() {
            if (velocityTracker != null) {
                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
    }
}
