/*
 * Exercises payment channels and sessions against PayTestServer, which setUp starts before SDK
 * init and tearDown resets after each test. The channel list depends on installed packages and on
 * the last successful channel. AliPayProcessor's web pay is expected to report code 1 for an order
 * never marked paid. The H5 tests create an order through directPaySync, open WXH5PayActivity on
 * its mweb_url and pause and resume the activity. They then press the paid or not-paid button of
 * the latest dialog, and the result intent carries code 0 or 1.
 */
package g.channel.union;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bytedance.ralrino.module.paycore.bean.PayOrder;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;
import com.bytedance.ralrino.module.paycore.ui.WXH5PayActivity;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.module.pay.api.PayConfig;
import com.bytedance.ugame.module.paycore.bean.DirectPayResponse;
import com.bytedance.ugame.module.paycore.pay.session.SessionResult;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaySessionsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PayTestServer.start();
        SdkEngine.getInstance().init(app, new SdkConfig());
    }

    @After
    public void tearDown() {
        PayTestServer.reset();
    }

    @Test
    public void weChatIsOfferedOnlyWithTheAppAndTheLastSuccessfulChannelComesFirst() {
        // With no extra packages installed only channel 0 is offered.
        List<PayConfig.PayChannel> channels = PayChannelManager.INSTANCE.getAvailablePayChannel();
        assertEquals(1, channels.size());
        assertEquals(0, channels.get(0).payChannel);

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package under this name makes channel 1 available, growing the list to two.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Recording channel 1 as last successful moves it to the front and flags it.
        PayChannelManager.INSTANCE.saveLastSuccessfulPayChannel(new PayConfig.PayChannel(1, 0));
        channels = PayChannelManager.INSTANCE.getAvailablePayChannel();
        assertEquals(2, channels.size());
        assertEquals(1, channels.get(0).payChannel);
        assertTrue(channels.get(0).isLastSuccessful);
    }

    @Test
    public void alipayStandInAnswersUnpaidAndTheSessionReportsCancel() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PayInfo info = new PayInfo();
        info.orderId = "SO1";
        info.url = "out_trade_no=SO1&total_amount=6.0";
        List<Integer> codes = new ArrayList<>();
        // Nothing marks SO1 as paid, so the processor is expected to end with code 1.
        new AliPayProcessor(activity, info, (code, msg) -> codes.add(code)).startWebPay();
        // The callback arrives asynchronously; idleUntil waits up to 5000 ms for it.
        PayTestServer.idleUntil(() -> !codes.isEmpty(), 5000);
        // List.of(1) also checks that exactly one callback arrived.
        assertEquals(List.of(1), codes);
    }

    @Test
    public void h5PageOpensTheOrdersUrlAndTheStatusQueryReportsPaid() throws Exception {
        DirectPayResponse order = weChatOrder("cp-h5-1", 600);
        String url = order.data.get("mweb_url").getAsString();
        // The order is marked paid before the page opens, so the status query triggered later
        // finds it paid; true confirms the server recognised the order id.
        assertTrue(PayTestServer.server.notifyPaid(order.data.get("order_id").getAsString()));

        ActivityController<WXH5PayActivity> page = openH5(url, "cp-h5-1");
        // The WebView sits two FrameLayouts deep inside web_main_container.
        WebView webView = (WebView) ((FrameLayout) ((FrameLayout) page.get().findViewById(R.id.web_main_container)).getChildAt(0)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Pausing then resuming is expected to raise the dialog with the paid and not-paid choices
        // that the next line clicks.
        page.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.union_pay_h5_paid).performClick();
        // The paid choice leads to an asynchronous status query; up to 8000 ms are allowed for the
        // activity to finish.
        PayTestServer.idleUntil(() -> page.get().isFinishing(), 8000);
        assertEquals(0, result(page).getResultCode());
    }

    @Test
    public void h5PageLeftUnpaidReportsCancel() throws Exception {
        DirectPayResponse order = weChatOrder("cp-h5-2", 600);
        ActivityController<WXH5PayActivity> page = openH5(order.data.get("mweb_url").getAsString(), "cp-h5-2");
        page.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.union_pay_h5_not_paid).performClick();
        // No waiting here: the not-paid choice is expected to set the result synchronously on
        // click.
        assertEquals(1, result(page).getResultCode());
    }

    private DirectPayResponse weChatOrder(String cpOrderId, int amount) throws Exception {
        // The device id is derived from the order id, so each H5 test logs in under its own
        // device.
        String openId = PayTestServer.loginAdult("device-" + cpOrderId);
        PayRequestParams params = new PayRequestParams(cpOrderId, amount, "coin_60", "60 coins", "coins", null, null, openId, null, null);
        // Channel 1 with sub-way 0 is the route whose response is read for mweb_url and order_id.
        params.setPayChannel(1);
        params.setPaySubway(0);
        // directPaySync runs on the calling thread; a non-zero code fails here before any page is
        // opened.
        DirectPayResponse order = PayChannelManager.INSTANCE.directPaySync(new PayOrder(params)).body();
        assertEquals(0, order.code);
        return order;
    }

    private ActivityController<WXH5PayActivity> openH5(String url, String cpOrderId) {
        Intent intent = new Intent(app, WXH5PayActivity.class).putExtra("url", url).putExtra("cp_order_id", cpOrderId).putExtra("referer", "http://www.portal.example");
        return Robolectric.buildActivity(WXH5PayActivity.class, intent).setup();
    }

    private static SessionResult result(ActivityController<WXH5PayActivity> page) {
        // assertNotNull fails early if the activity never called setResult with a data intent.
        Intent data = shadowOf(page.get()).getResultIntent();
        assertNotNull(data);
        return data.getParcelableExtra("pay_result");
    }
}
