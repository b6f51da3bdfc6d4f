package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.reddot.IReddotService;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ugame.sdk.module.customer_service.CustomerServicePollingService;
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private HttpServer server;
    private int unread = 3;

    @Before
    public void setUp() throws Exception {
        // The customer service's own server: answers the unread count, nothing else.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/message/unread_count", exchange -> {
            byte[] body = ("{\"code\":0,\"data\":{\"unread_count\":" + unread + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
    }

    @After
    public void tearDown() {
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop(0);
    }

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
        LiveData<RedDotInfo> dot = redDots.getReddotLiveDataList(IReddotService.TYPE_CUSTOMER_SERVICE).get(0);

        // The red-dot service listening starts the polling service, once a minute.
        Intent polling = shadowOf(app).getNextStartedService();
        assertEquals(CustomerServicePollingService.class.getName(), polling.getComponent().getClassName());
        assertEquals(60_000L, polling.getLongExtra(CustomerServicePollingService.REPEAT_INTERVAL, 0));

        ICustomerService customerService = ServiceManager.get().getService(ICustomerService.class);
        customerService.refreshRedDot();
        assertEquals(3, awaitCount(dot, 3));
        unread = 0;
        customerService.refreshRedDot();
        assertEquals(0, awaitCount(dot, 0));
    }
}
