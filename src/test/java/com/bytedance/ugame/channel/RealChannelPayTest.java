/*
 * Exercises RealChannel.unionPay after a visitor login: the real-name step, the cashier page and
 * its coupons, the order the backend records, the failure answers the host receives, and the older
 * checkout path with its transition animations. setUp starts a BackendServer, initialises the
 * engine and channel, marks the channel inited and logs a visitor in. Each test calls pay, catches
 * the intent the game activity started, builds that page with Robolectric and taps through it. The
 * server's records are read directly with post over OkHttp. tearDown undoes the shared process
 * state each test leaves: the A/B binding, the animation map, the cashier page and the event bus
 * subscribers.
 */
package com.bytedance.ugame.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.ralrino.module.paycore.CashierCouponsItem;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.network.Resource;
import com.android.ttcjpaysdk.ttcjpayactivity.TTCJPayCheckoutCounterActivity;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.abtest.api.CustomerServiceConfig;
import com.bytedance.ugame.module.abtest.api.IABTestService;
import com.bytedance.ugame.module.pay.api.PayConfig;
import com.bytedance.ugame.module.paycore.ui.CashierActivity;
import com.bytedance.ugame.module.popup.api.IPopupService;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.health.ui.HealthActivity;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import g.channel.union.LoginManager;
import g.channel.union.LoginState;
import g.channel.union.PayUtils;
import g.channel.union.VisitorLogin;
import g.channel.union.R;
import g.channel.union.SafetyCheckDialog;
import g.channel.union.UserInfoRepository;
import kotlin.Unit;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;

/** The host's unionPay after a login, through the cashier, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealChannelPayTest {
    /**
     * Started on a free port per test; its base URL is both the SDK's server URL and the target of
     * post.
     */
    private final BackendServer server = new BackendServer();
    /**
     * Only pay's answers and the login answer in the old-path test are appended here; init's
     * answer is ignored.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * A plain Activity standing in for the game; pay is called on it and its started intents are
     * read.
     */
    private Activity game;
    private RealChannel channel;
    /**
     * Kept so tearDown can destroy the cashier the test opened; stays null when none was opened.
     */
    private ActivityController<CashierActivity> cashierPage;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose the port.
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        SdkEngine.getInstance().init(app, new SdkConfig());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new RealChannel();
        // The inited flag is static, so it is reset before init; otherwise an earlier test's state
        // would leak in.
        RealChannel.Companion.setDidInited(false);
        channel.init(app, "{}", (code, json) -> Unit.INSTANCE);
        // Without onDidInited, pay is refused (see RealChannelTest), so each test here starts
        // after it.
        channel.onDidInited(app);
        // Every test begins with a visitor logged in; pay reads its open id and token.
        loginVisitor();
    }

    /**
     * amount is in hundredths of the displayed price: 600 shows as ¥6 and 12800 as ¥128. The
     * sdkOpenId comes from the current user, which must be logged in.
     */
    private void pay(int amount) {
        channel.unionPay(game, "{\"cpOrderId\":\"cp-7\",\"amount\":" + amount + ",\"productId\":\"coin_60\",\"productName\":\"60 coins\","
                + "\"productDesc\":\"coins\",\"sdkOpenId\":\"" + LoginManager.getInstance().getCurrentUser().getSdkOpenId() + "\"}", (code, json) -> {
            // Stored as "code json", the form the assertions compare against.
            results.add(code + " " + json);
            return Unit.INSTANCE;
        });
    }

    @After
    public void tearDown() {
        // the host's A/B service is gone again for the tests after this one
        ServiceManager.get().bind(IABTestService.class, () -> null).commit();
        // Clears the animation map that setPayAnimResId may have handed to the wallet.
        TTCJPayUtils.getInstance().setAnimationResourceMap(null);
        // Null when the test never reached the cashier.
        if (cashierPage != null) {
            cashierPage.pause().stop().destroy();
        }
        // the channel's init registered these with the event bus: a later test's process has none
        for (Object subscriber : new Object[] {ServiceManager.get().getService(IPopupService.class),
                ServiceManager.get().getService(ITTAccountService.class)}) {
            // Only registered subscribers are unregistered; a test that failed early may not have
            // registered both.
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // The current user is cleared before the server goes, mirroring setUp in reverse.
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private void loginVisitor() throws Exception {
        // Logs a visitor in directly, with no login page.
        VisitorLogin.logIn();
    }

    private void verifyRealName() throws Exception {
        // Posts the identity check straight to the server with the visitor's token, skipping the
        // real-name page, so pay goes on to the cashier.
        post("sdk/usdk/identity/verify", new FormBody.Builder().add("token", LoginManager.getInstance().getCurrentUser().getToken())
                .add("real_name", "张三").add("identity_number", "110105198001011238").build());
    }

    private Activity openCashier() throws Exception {
        // A one-slot array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        // Each poll consumes one started intent; the loop stops at the first one.
        idleUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        // The message lists the answers so far, so a refusal instead of a cashier shows in the
        // failure.
        assertNotNull(results.toString(), started[0]);
        // The started page must be the cashier, not the real-name or login page.
        assertEquals(CashierActivity.class.getName(), started[0].getComponent().getClassName());
        // The controller is stored for tearDown to destroy.
        cashierPage = Robolectric.buildActivity(CashierActivity.class, started[0]).setup();
        return cashierPage.get();
    }

    @Test
    public void theCashierOpensOnTheItemAndAmountGiven() throws Exception {
        verifyRealName();
        pay(600);
        Activity cashier = openCashier();
        // The cashier shows the productName passed to pay.
        assertEquals("60 coins", ((TextView) cashier.findViewById(R.id.tv_product_name)).getText().toString());
        // 600 hundredths is displayed as a price starting with ¥6.
        assertTrue(((TextView) cashier.findViewById(R.id.tv_origin_price)).getText().toString().startsWith("¥6"));
        // No WeChat app here: Alipay is the one channel offered.
        assertEquals(1, ((ListView) cashier.findViewById(R.id.listview)).getAdapter().getCount());
        // Opening the cashier sends no answer to the host.
        assertTrue(results.isEmpty());
    }

    @Test
    public void alipayCreatesTheOrderAndTheSessionStopsAtTheSignatureCheck() throws Exception {
        verifyRealName();
        pay(600);
        Activity cashier = openCashier();
        // Alipay, the one channel, is checked from the start.
        payAtTheCashier(cashier);

        // The order is looked up by the cp_order_id that pay sent.
        JsonObject order = post("gsdk/usdk/payment/pay_status", new FormBody.Builder().add("cp_order_id", "cp-7").build());
        // The order holds the 600 amount from pay.
        assertEquals(600, order.get("amount").getAsInt());
        // The status stays 0 because the payment session never completed.
        assertEquals(0, order.get("status").getAsInt());
        // The stand-in cannot sign the pay info (tt_sign): the session refuses it (113), which the
        // pay core hands on as its network error code 109.
        assertEquals(1, results.size());
        // The whole answer is compared, including the order id read back from the server.
        assertEquals("1 {\"code\":109,\"message\":\"session request invalid\",\"gameOrderId\":\"" + order.get("order_id").getAsString()
                + "\",\"channelCode\":\"109\",\"channelMsg\":\"session request invalid\"}", results.get(0));
    }

    @Test
    public void anOrderTheServerFailsToCreateReachesTheHostAs109() throws Exception {
        verifyRealName();
        pay(600);
        Activity cashier = openCashier();
        // Waits out the half-second gap before the cashier accepts the tap.
        Thread.sleep(500);   // the cashier takes one tap each half second
        cashier.findViewById(R.id.bt_go_pay).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SafetyCheckDialog);
        // from the safety check on, the backend answers every request with an HTTP error
        int port = URI.create(server.baseUrl()).getPort();
        // Stopping first frees the port for the failing server.
        server.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every path answers HTTP 500; -1 for the length tells the JDK server to send no body.
        failing.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        failing.start();
        // The failing server is stopped in finally, even when the wait below fails.
        try {
            // Confirming the safety check makes the order request that now fails.
            ShadowDialog.getLatestDialog().findViewById(R.id.union_pay_safety_confirm).performClick();
            // idleUntil does not assert, so the check below is what fails on a timeout.
            idleUntil(() -> !results.isEmpty());
        } finally {
            failing.stop(0);
        }
        // A failed order request reaches the host as code 109.
        assertTrue(results.get(0), results.get(0).startsWith("1 {\"code\":109,"));
    }

    @Test
    public void theCashierTakesTheNewPlayersCouponOffAndThePaidOrderUsesIt() throws Exception {
        verifyRealName();
        // 12800 is ¥128 before the coupon; the ¥1.0 coupon brings it to ¥127.0.
        pay(12800);
        Activity cashier = openCashier();
        assertEquals("-¥1.0", text(cashier, R.id.tv_coupons_discount));
        assertEquals("¥127.0", text(cashier, R.id.tv_final_price));
        assertEquals("已优惠¥1.0", text(cashier, R.id.tv_final_discount));
        assertEquals(View.VISIBLE, cashier.findViewById(R.id.tv_best_price).getVisibility());
        // The coupon dialog's header and its first coupon, joined by a space.
        assertEquals("可用优惠券 新人优惠券", couponRows(cashier));
        // Dismisses the coupon dialog that couponRows left open, using its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        // The half-second gap before the cashier accepts the next tap.
        Thread.sleep(500);   // the cashier takes one tap each half second
        payAtTheCashier(cashier);

        // The token builder is reused below; adding status later changes only the third request.
        FormBody.Builder token = new FormBody.Builder().add("token", LoginManager.getInstance().getCurrentUser().getToken());
        // The coupon's id is read while it is still unused.
        long coupon = post("gsdk/usdk/coupon/list", token.build()).getAsJsonArray("user_coupons").get(0).getAsJsonObject().get("coupon_id").getAsLong();
        JsonObject order = post("gsdk/usdk/payment/pay_status", new FormBody.Builder().add("cp_order_id", "cp-7").build());
        // 12800 minus the 100 coupon gives actual_amount 12700.
        assertEquals(12700, order.get("actual_amount").getAsLong());
        // The order records the coupon it used.
        assertEquals(coupon, order.get("coupon_id").getAsLong());
        // Marks the order paid on the server; true means the order was found.
        assertTrue(server.notifyPaid(order.get("order_id").getAsString()));
        // Once paid, the coupon is gone from the default list.
        assertEquals(0, post("gsdk/usdk/coupon/list", token.build()).getAsJsonArray("user_coupons").size());
        // The same token plus status "2" lists the coupon now used.
        JsonArray used = post("gsdk/usdk/coupon/list", token.add("status", "2").build()).getAsJsonArray("user_coupons");
        assertEquals(coupon, used.get(0).getAsJsonObject().get("coupon_id").getAsLong());
    }

    @Test
    public void anOrderBelowTheCouponsThresholdKeepsItsPriceAndListsTheCouponAsUnavailable() throws Exception {
        verifyRealName();
        // 500 is below the coupon's threshold, so the price stays ¥5.0.
        pay(500);
        Activity cashier = openCashier();
        assertEquals("¥5.0", text(cashier, R.id.tv_final_price));
        // No discount row is shown when the coupon cannot be used.
        assertEquals(View.GONE, cashier.findViewById(R.id.tv_coupons_discount).getVisibility());
        // The coupon is still listed, under the unavailable group.
        assertEquals("不可用优惠券 新人优惠券", couponRows(cashier));
    }

    /** Taps pay on the cashier's checked channel and confirms its safety check: the order is created. */
    private void payAtTheCashier(Activity cashier) throws Exception {
        // Taps pay on whichever channel the cashier has checked.
        cashier.findViewById(R.id.bt_go_pay).performClick();
        // The safety check dialog comes up asynchronously.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SafetyCheckDialog);
        // The message shows which dialog came up instead when the wait timed out.
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof SafetyCheckDialog);
        // Confirming creates the order on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.union_pay_safety_confirm).performClick();
        // Returns once the host has an answer.
        idleUntil(() -> !results.isEmpty());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opens the cashier's coupon row: its dialog's group header and first coupon. */
    private static String couponRows(Activity cashier) throws Exception {
        // Tapping the coupon row opens the coupon dialog.
        cashier.findViewById(R.id.ll_coupon).performClick();
        // Waits until the latest dialog has inflated its list.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
        ListAdapter rows = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).getAdapter();
        // Item 0 is the group header and item 1 the first coupon.
        return rows.getItem(0) + " " + ((CashierCouponsItem) rows.getItem(1)).getCouponsName();
    }

    @Test
    public void aPlayerWithoutRealNameVerifiesItAndThenTheCashierOpens() throws Exception {
        // No verifyRealName here: pay first asks for the real name.
        pay(600);
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        // The started page is the health page, not the cashier.
        assertEquals(HealthActivity.class.getName(), started[0].getComponent().getClassName());
        // The extra that asks the health page for the real-name check.
        assertTrue(started[0].getBooleanExtra("real_name_auth", false));
        ActivityController<HealthActivity> verify = Robolectric.buildActivity(HealthActivity.class, started[0]).setup();
        HealthActivity page = verify.get();
        idleUntil(() -> page.findViewById(R.id.et_real_name) != null);
        ((EditText) page.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) page.findViewById(R.id.et_real_id)).setText("11010519491231002X");
        // Submitting the real name lets pay go on.
        page.findViewById(R.id.btn_ok).performClick();

        // The cashier is started once the check passes.
        openCashier();
        // The real-name step sends the host no answer.
        assertTrue(results.isEmpty());
        // The health page is destroyed by hand; tearDown only handles the cashier.
        verify.pause().stop().destroy();
    }

    @Test
    public void theAnimIdsGivenAreTheCounterTransitionOnTheOldPayPath() throws Exception {
        // The host's A/B service (handed in by the host, not bound by the channel) picks the old path.
        ServiceManager.get().bind(IABTestService.class, () -> new IABTestService() {
            @Override
            public PayConfig getPaySettings() {
                PayConfig config = new PayConfig();
                config.mPayConfigInner = new PayConfig.PayConfigInner();
                // useNewPay 0 selects the older checkout counter.
                config.mPayConfigInner.useNewPay = 0;
                return config;
            }

            @Override
            public CustomerServiceConfig getCustomerServiceConfig() {
                // Unused by this test.
                return null;
            }
        }).commit();
        // The host's login: the panel's visitor answers it and the game login names the player.
        channel.login(game, (code, json) -> {
            results.add(code + " " + json);
            return Unit.INSTANCE;
        });
        // The visitor login answers the pending login call.
        VisitorLogin.logIn();
        idleUntil(() -> !results.isEmpty());
        // Removes the login's answer so the list holds only pay's answers.
        assertTrue(results.toString(), results.remove(0).startsWith("0 "));
        // Consumes the login page's intent so the next one read is the checkout.
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        verifyRealName();
        // The enter and exit animations the channel should apply when the checkout opens.
        channel.setPayAnimResId(new int[] {android.R.anim.slide_in_left, android.R.anim.slide_out_right});
        pay(600);
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertNotNull(results.toString(), started[0]);
        // The older path opens the wallet's checkout counter instead of the cashier.
        assertEquals(TTCJPayCheckoutCounterActivity.class.getName(), started[0].getComponent().getClassName());
        // The wallet's requests carry the logged-in player's token as their cookie.
        assertEquals("token=" + LoginManager.getInstance().getCurrentUser().getToken(), PayUtils.getCookies());
        // The game's pending transition uses the enter id given above.
        assertEquals(android.R.anim.slide_in_left, shadowOf(game).getPendingTransitionEnterAnimationResourceId());
        // And the exit id.
        assertEquals(android.R.anim.slide_out_right, shadowOf(game).getPendingTransitionExitAnimationResourceId());
    }

    /**
     * Blocks on the test thread until the server answers, then returns the "data" object of the
     * JSON reply.
     */
    private JsonObject post(String path, FormBody body) throws Exception {
        String text = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).post(body).build())
                .execute().body().string();
        return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Polls up to 300 times with a 20 ms sleep, about 6 s, idling the main looper each round. It
     * never asserts, so callers check the result themselves.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs the callbacks posted by the round that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
