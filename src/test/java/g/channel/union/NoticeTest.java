/*
 * Checks the popup service's notice queue inside a Robolectric activity. The test finds notices by
 * scanning the decor view's direct children and shows two notices back to back. It expects only
 * the first on screen, with its text, with an action icon because it has a click listener, and
 * with that listener firing on click. It then forces a layout pass and advances the main looper's
 * clock past the notice's stay. After that no notice remains, and a fresh notice without a
 * listener hides its icon.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.popup.api.IPopupService;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Finds only NoticeView instances attached directly under the window's decor view; a notice
     * nested deeper in the hierarchy would not be counted.
     */
    private static List<NoticeView> notices(Activity activity) {
        List<NoticeView> found = new ArrayList<>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof NoticeView) found.add((NoticeView) decor.getChildAt(i));
        }
        return found;
    }

    @Test
    public void noticeShowsOneAtATimeWithItsClickListenerAndLeavesAfterItsStay() {
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        IPopupService popups = ServiceManager.get().getService(IPopupService.class);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the lambda increment a counter, since lambdas can only capture
        // effectively final locals.
        int[] clicks = {0};

        popups.showNotice(activity, "Server maintenance at 3:00", v -> clicks[0]++);
        // Issued while the first notice is still up, so the size-1 check below shows it is held
        // back rather than stacked.
        popups.showNotice(activity, "A second notice", null);
        List<NoticeView> shown = notices(activity);
        assertEquals(1, shown.size());
        NoticeView notice = shown.get(0);
        assertEquals("Server maintenance at 3:00", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.iv_action).getVisibility());
        notice.performClick();
        assertEquals(1, clicks[0]);

        // A short text stays for the configured time, then the notice goes and the next may show.
        notice.getViewTreeObserver().dispatchOnGlobalLayout();
        // Robolectric's main looper is paused, so advancing its clock by eleven seconds runs any
        // delayed removal posted within that span without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(notices(activity).isEmpty());
        popups.showNotice(activity, "A second notice", null);
        // The notice was shown with a null listener, so its action icon is expected to be GONE,
        // unlike the VISIBLE icon on the first notice.
        assertEquals(View.GONE, notices(activity).get(0).findViewById(R.id.iv_action).getVisibility());
    }
}
