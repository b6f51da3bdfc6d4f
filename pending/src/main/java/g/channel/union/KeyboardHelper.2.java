package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

/**
 * 点击屏幕时自动隐藏软键盘
 */
public class KeyboardHelper {

    //点击editText之外,自动隐藏软键盘
    public static void hideKeyboardOnTouch(Activity ctx, MotionEvent ev){
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture, at its
        // start; moves and the release are ignored.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = ctx.getCurrentFocus();
            // With nothing focused there is no window token to hide the keyboard from.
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
            // If the EditText's parent has the id "custom_clear_edittext", the whole parent counts
            // as the hit area, so taps on its siblings keep the keyboard open. The id is looked up
            // by name in the fixed package unless the app's package name is "android".
            if (relayout.getId() == SdkCoreData.getInstance().getAppContext().getResources().getIdentifier("custom_clear_edittext", "id", (!"android".equals(SdkCoreData.getInstance().getAppContext().getPackageName()) ? "com.bytedance.ralrino.real_channel.union":SdkCoreData.getInstance().getAppContext().getPackageName()))) {
                // Raw coordinates are screen-based, matching getLocationOnScreen in isPointInView.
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
        // The token is null when the view is not attached to a window.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) SdkCoreData.getInstance().getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            //隐藏软键盘（HIDE_NOT_ALWAYS：如果是自动弹出来的不强制关闭）
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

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
            // Edges are inclusive and measured sizes are used. Example: at x 100 with width 200,
            // taps from 100 to 300 count as inside.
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
        view.getLocationInWindow(location);
        int viewX = location[0];
        int viewY = location[1];
        int leftX = viewX;
        int rightX = viewX + view.getWidth();
        int topY = viewY;
        int bottomY = viewY + view.getHeight();
        // Comparisons are strict, so a tap exactly on an edge counts as outside, unlike
        // isPointInView. Example: at x 100 with width 200, only 100 < x < 300 is inside.
        return !(event.getX() > leftX && event.getX() < rightX && event.getY() > topY && event.getY() < bottomY);
    }

}
