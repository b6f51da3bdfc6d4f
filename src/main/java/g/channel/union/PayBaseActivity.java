/*
 * Base activity for payment screens that sets orientation and theme before the view is created and
 * manages translucency across stop and resume. onCreate forces portrait unless shouldForcePortrait
 * is overridden, applies the ThemeManager theme using the fullScreen flag, then a subclass style,
 * all before super.onCreate. Every orientation request passes through applyOrientation. On devices
 * listed by DeviceBlockList, onStop may turn the window opaque through TranslucentHelper and
 * onResume makes it translucent again, driven by callback, locked and pendingResume.
 */
package g.channel.union;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class PayBaseActivity extends AppCompatActivity {

    /**
     * Read in onCreate, so enableFullScreen must run before this class's onCreate to affect the
     * activity theme; setStatusBar reads it later as well.
     */
    private  boolean fullScreen = false;
    /**
     * Set from restoreOpaque in onStop and cleared once onResume makes the window translucent
     * again, so each restore is undone at most once.
     */
    private boolean pendingResume = false;
    private SwipeBackHelper callback;
    private boolean locked = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (shouldForcePortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 应用主题
        ThemeManager.getInstance().applyActivityTheme(this, fullScreen);
        // 子类指定主题
        if (getThemeResId() != -1) {
            // getThemeResId is called twice, so an override must return the same value each time.
            getTheme().applyStyle(getThemeResId(), true);

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceBlockList.isBlockedDevice() && pendingResume) {
            TranslucentHelper.makeTranslucent(this);
            pendingResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DeviceBlockList.isBlockedDevice()) {
            SwipeBackHelper currentBasePayCallback = callback;
            // Skipped when no callback is set, when the callback reports finished, or after
            // setLocked, which cannot be undone.
            if (currentBasePayCallback != null && !currentBasePayCallback.isFinished() && !locked) {
                pendingResume = TranslucentHelper.restoreOpaque(this);
            }
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        applyOrientation(requestedOrientation);
    }

    private void applyOrientation(int requestedOrientation) {
        // Android 8.0/8.1 上，固定方向改为跟随下层 Activity
        if (getApplicationInfo().targetSdkVersion >= 27 && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)) {
            switch (requestedOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
                    break;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 子类覆写返回 false 可取消默认的强制竖屏行为。
     */
    public boolean shouldForcePortrait() {
        return true;
    }

    /**
     * 子类覆写此方法可指定固定主题 resId。返回 -1 表示不使用固定主题。
     */
    public int getThemeResId() {
        return -1;
    }

    /**
     * 子类调用此方法声明使用全屏主题。
     */
    protected void enableFullScreen() {
        this.fullScreen = true;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setCallback(SwipeBackHelper callback) {
        this.callback = callback;
    }

    public void setLocked() {
        this.locked = true;
    }

    /**
     * 应用主题色到状态栏区域 view。
     *
     * @param statusBarView 状态栏区域 view
     */
    public void setStatusBar(View statusBarView) {
        ThemeManager.getInstance().applyPageTheme(this, statusBarView, fullScreen);
    }

}
