/*
 * Drives the pay gateway's trade calls through the request builders the counter uses, against a
 * local BackendServer made fresh for each test. setUp points the SDK's server URL at it and gives
 * the pay utilities an order of 600 for "60 gems" plus an observer that records each pay callback
 * code; tearDown undoes this in reverse order. call sends one gateway request and polls until
 * either callback fills its answer. createTrade stores the parsed trade in the static
 * CashierManager.cashDeskInfo, which confirm reads, so confirm needs createTrade first.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayObserver;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayResult;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/**
 * The wallet's trade requests as the counter's pages send them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTradeTest {
    private BackendServer server;
    /**
     * Pay callback codes in the order they arrive; only the counter-opening test reads them.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        server.start(0);
        // Every SDK request goes to this URL, so it is set before any call is made.
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        Map<String, String> order = new HashMap<>();
        order.put("merchant_id", "m1");
        order.put("app_id", "a1");
        order.put("uid", "u1");
        order.put("out_order_no", "o1");
        order.put("total_amount", "600");
        order.put("subject", "60 gems");
        // total_amount and subject are what the first test expects back as the trade amount, 600,
        // and the trade name.
        TTCJPayUtils.getInstance().setContext(RuntimeEnvironment.getApplication()).setRequestParams(order)
                .setObserver(new TTCJPayObserver() {
                    @Override
                    public void onPayCallback(TTCJPayResult result) {
                        codes.add(result.getCode());
                    }

                    @Override
                    public void onEvent(String eventName, Map<String, String> params) {
                    }

                    @Override
                    public void onMonitor(String service, int status, JSONObject extra) {
                    }

                    @Override
                    public void onWebViewInit(WeakReference<android.webkit.WebView> webView) {
                    }
                });
    }

    @After
    public void tearDown() {
        TTCJPayUtils.getInstance().releaseAll();
        // Cleared so that later tests in the same JVM do not reach this server after it stops.
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private JSONObject call(String method, String bizContent) throws Exception {
        // A one-element array lets the anonymous callback hand its JSON out. Both success and
        // failure fill it, so the caller cannot tell them apart.
        final JSONObject[] answer = new JSONObject[1];
        String url = PayUtils.getGatewayUrl(true);
        RequestSender.send(url, PayUtils.buildPublicParams(method, bizContent, null), PayUtils.buildHeaderParams(url, method),
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        answer[0] = json;
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        answer[0] = json;
                    }
                });
        // Up to 500 rounds of 10 ms plus a looper idle, about 5 s; the idle runs callbacks posted
        // to the main thread. On timeout it returns null, and the callers' getJSONObject then
        // throws.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    private CashierResult createTrade() throws Exception {
        PayCreateRequest request = new PayCreateRequest();
        request.params = CashierManager.getInstance().getOrderParams();
        // The static field is set because confirm builds its pay request from it.
        CashierManager.cashDeskInfo = AggregatePayParser.parseAggregateResponse(
                call("tp.cashdesk.trade_create", request.toJsonString()).getJSONObject("response"));
        return CashierManager.cashDeskInfo;
    }

    private TradeConfirmResponse confirm(String pwd) throws Exception {
        PaymentMethodInfo balance = new PaymentMethodInfo();
        // Pays from the balance, which the trade-create test expects as the default channel.
        balance.paymentType = "balance";
        PayRequest request = PayUtils.createPayRequest(null, CashierManager.cashDeskInfo, balance);
        request.pwd = PayUtils.signRequest(pwd);
        return AggregatePayParser.parsePayResult(call("tp.cashdesk.trade_confirm", request.toJsonString()).getJSONObject("response"));
    }

    @Test
    public void tradeCreateGivesTheOrdersAmountAndTheListedPayMethods() throws Exception {
        CashierResult result = createTrade();

        assertEquals("CD0000", result.code);
        assertEquals(600, result.riskInfo.tradeAmount);
        assertEquals("60 gems", result.riskInfo.tradeName);
        assertTrue(result.payChannels.payChannels.contains("balance"));
        assertTrue(result.payChannels.payChannels.contains("quickpay"));
        assertEquals("balance", result.payChannels.defaultPayChannel);
    }

    @Test
    public void aWrongPasswordGivesTheCodeAndTheTriesLeft() throws Exception {
        // Sets the password for uid u1, the same uid as in the order, so both later confirms are
        // checked against 123456.
        JSONObject set = new JSONObject().put("pwd", "123456").put("uid", "u1");
        assertEquals("CD0000", call("tp.cashdesk.set_pwd", set.toString()).getJSONObject("response").getString("code"));
        createTrade();

        TradeConfirmResponse first = confirm("111111");
        TradeConfirmResponse second = confirm("222222");

        assertEquals("MT1001", first.code);
        // The tries left drop by one for each wrong password: 4 after the first, 3 after the
        // second.
        assertEquals(4, first.authStatus);
        assertEquals(3, second.authStatus);
    }

    @Test
    public void withoutTheCheckoutServiceTheCounterFailsToOpen() throws Exception {
        // A fresh ServiceManager: an earlier test in this JVM may have loaded the services.
        java.lang.reflect.Field instance = ServiceManager.class.getDeclaredField("instance");
        // Reflection clears the static singleton, so the next access starts with no services
        // loaded.
        instance.setAccessible(true);
        instance.set(null, null);
        // With no checkout service, execute answers through the observer: exactly one callback,
        // with code 105.
        TTCJPayUtils.getInstance().execute();

        assertEquals(1, codes.size());
        assertEquals(105, (int) codes.get(0));
    }
}
