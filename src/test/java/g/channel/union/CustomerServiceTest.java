/*
 * Runs Robolectric tests for the customer-service red dot and the More page's service and contact
 * entries, each against a fresh local BackendServer. The server's base URL is given to SdkCoreData
 * before SdkEngine is initialised, and both are undone after each test. The red-dot test checks
 * that a polling service is started, then sets the server's unread count for this device and waits
 * for the dot to show it. The page test clicks the More page entries and checks the started web
 * activity's URL and the contact text.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.bytedance.ralrino.module.webview.ByteWebActivity;
import com.bytedance.ralrino.module.webview.WebViewService;

import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.reddot.IReddotService;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ugame.sdk.module.customer_service.CustomerService;
import com.bytedance.ugame.sdk.module.customer_service.CustomerServicePollingService;
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
    }

    @After
    public void tearDown() {
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Waits for the exact count, not just a value. The dot may still hold the previous count, for
     * example 3 while the test waits for 0. It returns -1 if no value ever arrived, otherwise the
     * last count seen, so the assertion shows what actually arrived.
     */
    private static int awaitCount(LiveData<RedDotInfo> dot, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while ((dot.getValue() == null || dot.getValue().getReddotCount() != count) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return dot.getValue() == null ? -1 : dot.getValue().getReddotCount();
    }

    @Test
    public void unreadMessagesPolledIntoTheCustomerServiceRedDot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IReddotService redDots = ServiceManager.get().getService(IReddotService.class);
        // The first LiveData in the list for the customer-service type is the dot under test.
        LiveData<RedDotInfo> dot = redDots.getReddotLiveDataList(IReddotService.TYPE_CUSTOMER_SERVICE).get(0);

        // The red-dot service listening starts the polling service, once a minute.
        Intent polling = shadowOf(app).getNextStartedService();
        assertEquals(CustomerServicePollingService.class.getName(), polling.getComponent().getClassName());
        // The default of 0 means a missing interval extra fails this check too.
        assertEquals(60_000L, polling.getLongExtra(CustomerServicePollingService.REPEAT_INTERVAL, 0));

        ICustomerService customerService = ServiceManager.get().getService(ICustomerService.class);
        // Unread counts on the server are keyed by this device id, so the SDK's next refresh reads
        // this device's count.
        String device = String.valueOf(AppLogContext.getInstance().getServerDeviceId());
        server.setUnreadServiceMessages(device, 3);
        customerService.refreshRedDot();
        assertEquals(3, awaitCount(dot, 3));
        // Setting the count back to 0 checks that the dot also clears, not only that it rises.
        server.setUnreadServiceMessages(device, 0);
        customerService.refreshRedDot();
        assertEquals(0, awaitCount(dot, 0));
    }

    @Test
    public void morePagesCustomerServiceOpensItsWebPageAndContactShowsThePhoneAndMail() {
        FragmentActivity drawer = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        drawer.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MorePage()).commitNow();
        drawer.findViewById(R.id.ll_customer_service).performClick();
        // Robolectric records the started activity's intent, so the test reads it instead of
        // launching a web view.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ByteWebActivity.class.getName(), page.getComponent().getClassName());
        // The URL is also the failure message, so a mismatch shows the URL that was actually sent.
        assertTrue(page.getStringExtra(WebViewService.getUrlKey()),
                page.getStringExtra(WebViewService.getUrlKey()).startsWith(CustomerService.getCustomerServiceBaseUrl() + "?device_id="));

        // no A/B settings: the contact page shows the service's own phone and mail
        drawer.findViewById(R.id.ll_contact).performClick();
        // Runs the work posted by the contact click before the contact text views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("400-0000-000", ((TextView) drawer.findViewById(R.id.tv_contact_phone)).getText().toString());
        assertEquals("support@mail.example", ((TextView) drawer.findViewById(R.id.tv_contact_email)).getText().toString());
    }
}
