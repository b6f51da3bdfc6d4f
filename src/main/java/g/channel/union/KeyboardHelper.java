/*
 * Switches text entry between a custom in-app keyboard view and the system soft keyboard. In bind
 * mode, show calls attach, which suppresses the system keyboard, slides the custom view in and
 * routes its key presses into the EditText; otherwise show hides the custom view and requests the
 * system keyboard. The static animating flag is shared by all instances and blocks hiding for 500
 * ms after a slide-in starts. The static touch helpers hide the system keyboard when a down event
 * lands outside the focused EditText.
 */
package g.channel.union;

import android.os.IBinder;
import android.view.MotionEvent;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;

import java.lang.reflect.Method;

public class KeyboardHelper {

    public interface DeleteListener {

        void onDelete();
    }

    public interface VisibilityListener {

        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * When true, show uses the custom keyboard view instead of the system soft keyboard.
     */
    private boolean bindInput;
    /**
     * When true, showKeyboardView shows the X key; otherwise it hides it.
     */
    private boolean compactMode;
    private TTCJPayKeyboardView keyboardView;

    private VisibilityListener visibilityListener;
    private DeleteListener deleteListener;

    /**
     * Static, so a slide-in on one keyboard blocks hideWithListener on every instance until the
     * 500 ms reset runs.
     */
    private static boolean animating;

    public KeyboardHelper(boolean bindInput, TTCJPayKeyboardView keyboardView) {
        this(bindInput, keyboardView, false);
    }

    public KeyboardHelper(boolean bindInput,
                          TTCJPayKeyboardView keyboardView,
                          boolean compactMode) {
        this.bindInput = bindInput;
        this.keyboardView = keyboardView;
        this.compactMode = compactMode;
    }

    public void show(final Context context, final EditText input) {
        if (this.bindInput) {
            this.attach(context, input);
        } else {
            // The listener registered on this instance hears of the hide only on the slide-out
            // path.
            hideWithListener(context, keyboardView, visibilityListener);
            showSoftInput(context, input);
        }
    }

    public static boolean hide(final Context context, final TTCJPayKeyboardView keyboardView) {
        return hideWithListener(context, keyboardView, null);
    }

    public static boolean hideWithListener(final Context context,
                                           final TTCJPayKeyboardView keyboardView,
                                           final VisibilityListener listener) {
        // Returns false and changes nothing when the view is absent, already gone, mid-animation,
        // or within 500 ms of a slide-in.
        if (keyboardView != null && keyboardView.getVisibility() != View.GONE &&
                keyboardView.getAnimation() == null && !animating) {
            // Below Lollipop the view is hidden at once, with no animation, and the listener is
            // not called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                keyboardView.setVisibility(View.GONE);
            } else {
                return slideOut(context, keyboardView, listener);
            }
        } else {
            return false;
        }
        return true;
    }

    public void attach(final Context context, final EditText input) {
        // Posted, so the system keyboard is suppressed after the current UI work, once the input
        // has a window token; the custom view is shown right away.
        input.post(new Runnable() {
            @Override
            public void run() {
                suppressSystemKeyboard(context, input);
            }
        });
        showKeyboardView(context);
        // Each attach replaces the key listener, so only the most recently attached EditText
        // receives keys.
        keyboardView.setOnKeyListener(new TTCJPayKeyboardView.KeyListener() {
            @Override
            public void onKeyInput(String keyValue) {
                // A negative start means the input has no cursor, so the key is dropped.
                if (input.getSelectionStart() < 0 ||
                        input.getSelectionEnd() < input.getSelectionStart()) {
                    return;
                }
                // Typing replaces any selection. Example: "12" with the cursor at 2 becomes "123"
                // after key "3"; with "12" fully selected it becomes "3".
                input.getText().replace(input.getSelectionStart(),
                        input.getSelectionEnd(), keyValue);
            }

            @Override
            public void onDeleteKey() {
                int selectionStart = input.getSelectionStart();
                int selectionEnd = input.getSelectionEnd();
                // A selected range is deleted as a whole; otherwise the one character before the
                // cursor goes, and at position 0 delete(0, 0) removes nothing. The delete listener
                // runs in every case.
                if (selectionStart != selectionEnd) {
                    input.getText().delete(selectionStart, selectionEnd);
                } else {
                    input.getText().delete(Math.max(0, selectionStart - 1), selectionStart);
                }
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
            }
        });
    }

    public static void showSoftInput(final Context context, final View view) {
        try {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Hides the system keyboard for this input and then stops it from reappearing on focus, either
     * through a reflective call to the show-on-focus setter named for the API level or by setting
     * TYPE_NULL. A reflection failure is printed and leaves the input unchanged.
     */
    public static void suppressSystemKeyboard(final Context context,
                                              final EditText input) {
        // disable ime
        try {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // ignored
        }

        // The setter name depends on the API level; below Ice Cream Sandwich no name is chosen and
        // the input-type fallback is used.
        String methodName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            input.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod(methodName, boolean.class);
                method.setAccessible(true);
                method.invoke(input, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for non-Activity contexts or when no view has focus, since the focused view
     * supplies the window token.
     */
    public static void hideSoftInput(final Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void setDeleteListener(final DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setVisibilityListener(final VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @SuppressLint("TTCJPostDelayLeakDetector")
    private void showKeyboardView(Context context) {
        if (keyboardView == null) {
            return;
        }

        // The X key is set on every call, even when the view is already visible.
        if (compactMode) {
            keyboardView.showXKey();
        } else {
            keyboardView.hideXKey();
        }

        // Already visible: no animation, no animating flag and no visibility callback.
        if (keyboardView.getVisibility() == View.VISIBLE){
            return;
        }

        keyboardView.setVisibility(View.VISIBLE);
        // Opens the 500 ms window during which hideWithListener refuses to hide.
        animating = true;
        keyboardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }, 500);

        // Below Lollipop the view simply appears, without the slide-in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animation slide_in = AnimationUtils.loadAnimation(context,
                    R.anim.tt_cj_pay_slide_in_from_bottom_with_bezier);
            keyboardView.startAnimation(slide_in);
        }

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
    }

    private static boolean slideOut(final Context context,
                                    final TTCJPayKeyboardView keyboardView,
                                    final VisibilityListener listener) {
        // Returns false when there is nothing to hide or another animation is still attached.
        if (keyboardView == null || keyboardView.getVisibility() == View.GONE ||
                keyboardView.getAnimation() != null) {
            return false;
        }
        Animation slide_out = AnimationUtils.loadAnimation(context,
                R.anim.tt_cj_pay_slide_out_to_bottom_with_bezier);
        slide_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // GONE is set only when the slide ends; clearing the animation lets later
            // getAnimation() checks pass again.
            @Override
            public void onAnimationEnd(Animation animation) {
                keyboardView.setVisibility(View.GONE);
                keyboardView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The listener hears of the hide when the slide starts, not when it ends.
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }

        keyboardView.startAnimation(slide_out);
        return true;
    }


    //点击editText之外,自动隐藏软键盘
    public static void hideKeyboardOnTouch(Activity ctx, MotionEvent ev){
        // Only ACTION_DOWN is checked, so a gesture is judged by where it begins.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = ctx.getCurrentFocus();
            if (v != null && shouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private static boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            View relayout = (View) v.getParent();
            // When the focused EditText's parent has the id resolved from custom_clear_edittext,
            // the test uses the parent's bounds in raw screen coordinates, so a tap anywhere on
            // that parent keeps the keyboard. The lookup package is the fixed string unless the
            // app's package name is "android".
            if (relayout.getId() == SdkCoreData.getInstance().getAppContext().getResources().getIdentifier("custom_clear_edittext", "id", (!"android".equals(SdkCoreData.getInstance().getAppContext().getPackageName()) ? "com.bytedance.ralrino.real_channel.union":SdkCoreData.getInstance().getAppContext().getPackageName()))) {
                return !isPointInView(relayout, (int) event.getRawX(), (int)event.getRawY());
            } else {
                return isTouchOutsideView(v, event);
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private static void hideKeyboard(IBinder token) {
        if (token != null) {
            // Uses the application context from SdkCoreData rather than the touched activity.
            InputMethodManager im = (InputMethodManager) SdkCoreData.getInstance().getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            //隐藏软键盘（HIDE_NOT_ALWAYS：如果是自动弹出来的不强制关闭）
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Bounds are inclusive and use the measured size. Example: a view at screen (100, 200)
     * measuring 300 by 50 contains x from 100 to 400 and y from 200 to 250, edges included.
     */
    private static boolean isPointInView(View v, int x, int y) {
        if (v == null) {
            return false;
        } else {
            int[] loc = new int[2];
            v.getLocationOnScreen(loc);
            int left = loc[0];
            int top = loc[1];
            int right = left + v.getMeasuredWidth();
            int bottom = top + v.getMeasuredHeight();
            return y >= top && y <= bottom && x >= left && x <= right;
        }
    }

    /**
     * Determines if given points are outside of view
     *
     * @param view  the view
     * @param event the event of action
     * @return true if points are outside of view, false otherwise
     */
    private static boolean isTouchOutsideView(View view, MotionEvent event) {
        // points to consider within view; we assume rectangular shape obviously
        int[] location = {0, 0};
        // Uses window coordinates and strict comparisons, so a touch exactly on an edge counts as
        // outside, unlike in isPointInView.
        view.getLocationInWindow(location);
        int viewX = location[0];
        int viewY = location[1];
        int leftX = viewX;
        int rightX = viewX + view.getWidth();
        int topY = viewY;
        int bottomY = viewY + view.getHeight();
        return !(event.getX() > leftX && event.getX() < rightX && event.getY() > topY && event.getY() < bottomY);
    }
}
