/*
 * Runs the web popup flow against one local backend, from a login event to an opened popup window.
 * A LoginSuccessEvent makes the popup service fetch the list, which fills PopupManager's pending
 * list with item and web view pairs. The test polls that list, then calls the page bridge as the
 * loaded page would, and that starts WebPopupActivity holding the web view. setUp empties the
 * pending list and both record lists of PopupRecordStore by reflection, so each test starts with
 * nothing queued and nothing shown. tearDown unregisters the popup service from the event bus.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.bytedance.ralrino.module.popup.web.bean.WebPopupItem;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.popup.api.IPopupService;
import com.bytedance.ugame.module.popup.web.ui.WebPopupActivity;
import com.bytedance.ugame.sdk.module.account.api.LoginSuccessEvent;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.BridgeRegistry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import kotlin.Pair;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PopupFlowTest {
    // One server for the class: PopupManager keeps the API it built on the first use.
    private static final BackendServer server = new BackendServer();
    /**
     * Set in the first setUp only; later tests reuse the running server and its address.
     */
    private static String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The framework's clock (DateUtils reads it) starts at the real time, as the server's does.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        if (base == null) base = "http://127.0.0.1:" + server.start(0) + "/";
        SdkCoreData.getInstance().setServerUrl(base);
        SdkEngine.getInstance().init(app, new SdkConfig());
        ServiceManager.get().getService(IPopupService.class).init();
        pending().clear();
        for (String name : new String[]{"announcementRecords", "activityRecords"}) {
            Field f = PopupRecordStore.class.getDeclaredField(name);
            f.setAccessible(true);
            ((List<?>) f.get(PopupRecordStore.INSTANCE)).clear();
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(ServiceManager.get().getService(IPopupService.class));
        SdkCoreData.getInstance().setServerUrl(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Pair<WebPopupItem, PopupWebView>> pending() throws Exception {
        Field f = PopupManager.class.getDeclaredField("popupList");
        f.setAccessible(true);
        return (List<Pair<WebPopupItem, PopupWebView>>) f.get(PopupManager.INSTANCE);
    }

    /** Idles the main looper until the popup list request has come back and built its views. */
    private static List<Pair<WebPopupItem, PopupWebView>> awaitPopups(long ms) throws Exception {
        // Polls every 20 ms until the list is non-empty or the time is up. It can return an empty
        // list, and the first test relies on that after its refresh.
        long end = System.currentTimeMillis() + ms;
        while (pending().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return pending();
    }

    @Test
    public void popupFetchedAfterLoginOpensOnItsUrlOnceADay() throws Exception {
        EventBus.getDefault().post(new LoginSuccessEvent());
        List<Pair<WebPopupItem, PopupWebView>> popups = awaitPopups(5000);
        assertEquals(1, popups.size());
        PopupWebView view = popups.get(0).getSecond();
        // The last URL loaded in the shadow web view shows which page the popup opened.
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("/popup/notice") && url.contains("screen_type=popup"));

        // The page reports that it loaded: the popup window is queued and its activity started.
        BridgeRegistry.INSTANCE.call(view, "notifyLoadStatus", new JSONObject().put("result", true));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPopupActivity.class.getName(), started.getComponent().getClassName());
        WebPopupActivity activity = Robolectric.buildActivity(WebPopupActivity.class, started).setup().get();
        // The web view's parent being the activity's container shows that the window reuses the
        // view built at fetch time.
        assertEquals(view.getParent(), activity.findViewById(R.id.webview_container));

        // Show type 1 is once a day: the next refresh builds nothing and opens nothing.
        activity.finish();
        ServiceManager.get().getService(IPopupService.class).refreshWebPopupList();
        // A refresh that should queue nothing gets 1.5 seconds; an empty list afterwards means the
        // record from the first showing blocked it.
        assertTrue(awaitPopups(1500).isEmpty());
        Intent again = shadowOf(app).getNextStartedActivity();
        // If an intent was started after all, the message prints it together with its extras.
        assertNull(again == null ? null : again.toString() + again.getExtras(), again);
    }

    @Test
    public void pageFromAnotherHostMayNotCallTheBridge() throws Exception {
        EventBus.getDefault().post(new LoginSuccessEvent());
        PopupWebView view = awaitPopups(5000).get(0).getSecond();
        // Loading a page from another host first means the bridge call that follows comes from
        // that host.
        view.loadUrl("https://other.example/popup");
        // The bridge answers -3 for this host, and no activity may be started.
        assertEquals(-3, BridgeRegistry.INSTANCE.call(view, "notifyLoadStatus", new JSONObject().put("result", true)).getCode());
        assertNotNull(view);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
