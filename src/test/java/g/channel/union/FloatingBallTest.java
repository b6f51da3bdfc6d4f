/*
 * Drives the floating ball through IFloatingService, bound to FloatingServiceProvider's instance.
 * The test shows the ball on an activity, waits for the red dot that the server's answer turns on,
 * drags the ball down and hides it. The ball is found as a FloatingIcon among the views held by
 * Robolectric's window-manager shadow. Hiding is checked by that same search returning null.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.ugame.channel.FloatingServiceProvider;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.floating.api.IFloatingService;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        // The binding must exist before the test asks ServiceManager for IFloatingService.
        ServiceManager.get().bind(IFloatingService.class, FloatingServiceProvider.Companion.getInstance()).commit();
    }

    @After
    public void tearDown() {
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static FloatingIcon icon(Activity activity) {
        // The ball is added to the window manager rather than the activity's layout, so it is
        // searched in the shadow's view list; null means no ball is showing.
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        for (View v : views) if (v instanceof FloatingIcon) return (FloatingIcon) v;
        return null;
    }

    @Test
    public void ballShowsMovesByDragShowsTheServersRedDotAndHides() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        IFloatingService floating = ServiceManager.get().getService(IFloatingService.class);
        floating.showFloatingView(activity);
        FloatingIcon ball = icon(activity);
        View dot = ball.findViewById(R.id.view_reddot);

        // The red-dot service asks the server; a policy newer than the user has read shows the dot.
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds of wall-clock time, idling the main looper so that the server's
        // reply can make the dot visible.
        while (dot.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, dot.getVisibility());

        View handle = ball.findViewById(R.id.fl_floating_icon);
        // Records the window y before the drag, for comparison after it.
        int y = ((WindowManager.LayoutParams) ball.getLayoutParams()).y;
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t: DOWN at (10, 10), then MOVE 50 ms later at (10, 210), 200
        // px lower. The window's y should therefore grow.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 210, 0));
        assertTrue(((WindowManager.LayoutParams) ball.getLayoutParams()).y > y);

        floating.hideFloatingView(activity);
        // After hiding, no FloatingIcon is left among the window manager's views.
        assertEquals(null, icon(activity));
    }
}
