/*
 * Follows device rotation for one activity and, when sensor-following mode is on, requests a
 * matching screen orientation on it. start keeps a weak reference to the activity and enables an
 * OrientationEventListener whose readings go to handleOrientation. Every reading is first passed
 * raw to the callback. In mode 2 the reading is sorted into one of four orientation values, and
 * that value is applied only when it differs from the stored one. stop disables the listener and
 * resets the mode, the stored orientation and the callback, so setOrientationMode and setCallback
 * must be called again before the next start.
 */
package g.channel.union;

import android.app.Activity;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

public class OrientationManager {
    private static OrientationManager INSTANCE = new OrientationManager();
    private OrientationEventListener orientationListener;
    /**
     * A weak reference lets the activity be collected while this singleton lives, so every use
     * checks get() for null first.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Holds the last value passed to setRequestedOrientation, starting at 1; handleOrientation
     * compares against it to skip repeated requests.
     */
    private int mOrientation = 1;
    // 仅模式 2 跟随传感器方向
    private int orientationMode = 0;
    private OrientationCallback callback;

    public static OrientationManager getInstance() {
        return INSTANCE;
    }

    public void setOrientationMode(int orientationMode) {
        this.orientationMode = orientationMode;
    }

    public void start(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // An existing listener is reused, so it keeps the context of the activity it was first
        // created with.
        if (orientationListener == null) {
            createListener();
        }
        orientationListener.enable();
    }

    public void stop() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        activityRef = null;
        mOrientation = 1;
        orientationMode = 0;
        callback = null;
    }

    private void createListener() {
        // If the activity has already been collected, no listener is built.
        if (activityRef != null && activityRef.get() != null) {
            orientationListener = new OrientationEventListener(activityRef.get()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    handleOrientation(orientation);
                }
            };
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Changes only the stored value and does not touch the activity, but later readings are
     * compared against it.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public interface OrientationCallback {
        void onOrientationApplied(int orientation);

        void onRawOrientation(int orientation);
    }

    /**
     * Each range includes its upper edge, so 45 maps to 1, 135 to 8, 225 to 9 and 315 to 0, while
     * 316 wraps back to 1. For example, a reading of 100 falls in 46–135 and requests 8, and only
     * when 8 is not already stored.
     */
    private void handleOrientation(int orientation) {
        if (callback != null) {
            callback.onRawOrientation(orientation);
        }

        // 只有跟随传感器模式才处理
        if (orientationMode != 2) {
            return;
        }

        // 跟随系统
        if ((orientation >= 0 && orientation <= 45)
                || orientation > 315) { // 0°, 竖屏
            if (mOrientation != 1) {
                mOrientation = 1;
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().setRequestedOrientation(mOrientation);
                    if (callback != null) {
                        callback.onOrientationApplied(mOrientation);
                    }
                }
            }
        } else if (orientation > 45 && orientation <= 135) { // 90°, 反向横屏
            if (mOrientation != 8) {
                mOrientation = 8;
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().setRequestedOrientation(mOrientation);
                    if (callback != null) {
                        callback.onOrientationApplied(mOrientation);
                    }
                }
            }
        } else if (orientation > 135 && orientation <= 225) { // 180°, 反向竖屏
            if (mOrientation != 9) {
                mOrientation = 9;
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().setRequestedOrientation(mOrientation);
                    if (callback != null) {
                        callback.onOrientationApplied(mOrientation);
                    }
                }
            }
        } else if (orientation > 225 && orientation <= 315) { // 270°, 横屏
            if (mOrientation != 0) {
                mOrientation = 0;
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().setRequestedOrientation(mOrientation);
                    if (callback != null) {
                        callback.onOrientationApplied(mOrientation);
                    }
                }
            }
        } else {
            // ORIENTATION_UNKNOWN (-1) matches no angle range, so the choice falls back to the
            // screen's shape.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                if (activityRef != null && activityRef.get() != null) {
                    // 屏幕宽不小于高时按横屏处理
                    if (UiUtils.getScreenWidth(activityRef.get()) >= UiUtils.getScreenHeight(activityRef.get())) {
                        // Only a stored 1 is switched to 0 here; any other stored value is kept.
                        if (mOrientation == 1) {
                            mOrientation = 0;
                            activityRef.get().setRequestedOrientation(mOrientation);
                            if (callback != null) {
                                callback.onOrientationApplied(mOrientation);
                            }
                        }
                    } else {
                        // Unlike the other branches, this one requests 1 and calls back even when
                        // 1 is already stored.
                        mOrientation = 1;
                        activityRef.get().setRequestedOrientation(mOrientation);
                        if (callback != null) {
                            callback.onOrientationApplied(mOrientation);
                        }
                    }
                }
            } else { // 其他角度，默认竖屏
                // Only negative readings other than ORIENTATION_UNKNOWN reach this branch, and
                // they fall back to 1.
                if (mOrientation != 1) {
                    mOrientation = 1;
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().setRequestedOrientation(mOrientation);
                        if (callback != null) {
                            callback.onOrientationApplied(mOrientation);
                        }
                    }
                }
            }
        }
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }
}
