/*
 * Drives the checkout counter that TTCJPayUtils.execute or PayService.pay starts, against a local
 * BackendServer. Covers paying by card or balance, wrong-password tries, the real-name
 * identity-code page, discounts, a cancelled external payment, going offline and closing early.
 * Tests first prepare the wallet through direct gateway calls: a password, a bound card, a passed
 * real-name check. They then build the counter from its queued Intent and follow
 * getCurrentFragment2 between pages. Every pay callback lands in results, so the last entry is the
 * outcome. The order map is shared with TTCJPayUtils and can be changed before the counter opens.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ttcjpaysdk.ttcjpayactivity.TTCJPayCheckoutCounterActivity;
import com.android.ttcjpaysdk.ttcjpayactivity.TTCJPayVerifiedRealNameActivity;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayObserver;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayResult;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.pay.api.CnPayInfo;
import com.bytedance.ugame.module.pay.api.PayResult;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/**
 * The checkout counter opened through TTCJPayUtils, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutCounterTest {
    private BackendServer server;
    /**
     * Every pay callback in order; tests read the last one because earlier callbacks can arrive
     * before the final outcome.
     */
    private final List<TTCJPayResult> results = new ArrayList<>();
    /**
     * A field rather than a local so a test can change an entry, such as total_amount, and set the
     * map again before opening the counter.
     */
    private final Map<String, String> order = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        order.put("merchant_id", "m1");
        order.put("app_id", "a1");
        order.put("uid", "u1");
        order.put("out_order_no", "o1");
        // The amount is in cents: 600 is shown as "6.00" on the confirm page.
        order.put("total_amount", "600");
        order.put("subject", "60 gems");
        TTCJPayUtils.getInstance().setContext(RuntimeEnvironment.getApplication()).init().setRequestParams(order)
                .setObserver(new TTCJPayObserver() {
                    @Override
                    public void onPayCallback(TTCJPayResult result) {
                        results.add(result);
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
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Like BankCardTest's waitFor but with 500 passes, about 5 s, for the slower counter pages.
     */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /** execute() asks for the counter; the activity it names is started here. */
    private TTCJPayCheckoutCounterActivity openCounter() throws Exception {
        // execute starts the counter from the application context, so the Intent is read from the
        // application's queue.
        TTCJPayUtils.getInstance().execute();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TTCJPayCheckoutCounterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TTCJPayCheckoutCounterActivity> controller =
                Robolectric.buildActivity(TTCJPayCheckoutCounterActivity.class, intent).setup();
        final TTCJPayCheckoutCounterActivity counter = controller.get();
        // The counter has loaded its cashier data only once it shows a fragment.
        waitFor(() -> counter.getCurrentFragment2() != null);
        return counter;
    }

    /** A gateway request as the wallet's pages send it. */
    private JSONObject gateway(String method, JSONObject biz) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        String url = PayUtils.getGatewayUrl(true);
        RequestSender.send(url, PayUtils.buildPublicParams(method, biz.toString(), null),
                PayUtils.buildHeaderParams(url, method), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        answer[0] = json;
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        answer[0] = json;
                    }
                });
        waitFor(() -> answer[0] != null);
        JSONObject response = answer[0].getJSONObject("response");
        // Any code other than "CD0000" fails the test with the whole response as the message.
        assertEquals(response.toString(), "CD0000", response.getString("code"));
        return response;
    }

    /**
     * Sets the payment password for user u1 directly on the server.
     */
    private void setPassword(String pwd) throws Exception {
        gateway("tp.cashdesk.set_pwd", new JSONObject().put("pwd", pwd).put("uid", "u1"));
    }

    /** A bank card bound with the SMS code the backend sent. */
    private void bindCard() throws Exception {
        // The card check registers the mobile, so the bind that follows can take the SMS code the
        // server recorded for it.
        gateway("tp.cashdesk.card_check", new JSONObject().put("uid", "u1").put("mobile", "13800000000"));
        gateway("tp.cashdesk.card_bind", new JSONObject().put("uid", "u1").put("card_no", "6222000011112222")
                .put("bank_code", "ICBC").put("sms", server.sentCode("13800000000")));
    }

    /** The wallet's owner passes the real-name check, as paying from the wallet asks. */
    private void verifyRealName() throws Exception {
        // The last six characters of this certificate number, "011238", are the identity code the
        // real-name page accepts in the large-payment test.
        gateway("tp.cashdesk.user_verify", new JSONObject().put("uid", "u1").put("name", "Zhang San")
                .put("certificate_num", "110105198001011238"));
    }

    /** The confirm page (page 0) with the order's amount, and its listed pay methods' titles. */
    private List<String> confirmPage(TTCJPayCheckoutCounterActivity counter) {
        assertTrue(counter.getCurrentFragment2() instanceof PaymentConfirmFragment);
        // Idled so the confirm page's views show the loaded amount and methods before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6.00", ((TextView) counter.findViewById(R.id.tt_cj_pay_total_value)).getText().toString());
        assertTrue(counter.findViewById(R.id.tt_cj_pay_confirm).isEnabled());
        ListView list = counter.findViewById(R.id.tt_cj_pay_payment_list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles are read from the adapter's PaymentMethodInfo items, not from the row views,
            // so rows that are not laid out still count.
            titles.add(((PaymentMethodInfo) list.getAdapter().getItem(i)).paymentType);
        }
        return titles;
    }

    @Test
    public void aBoundCardPaysAfterTheRightPasswordAndTheResultPageReportsPaid() throws Exception {
        setPassword("123456");
        bindCard();
        verifyRealName();
        TTCJPayCheckoutCounterActivity counter = openCounter();
        // With a card bound and real name passed, the counter picks quickpay on its own and lists
        // only that method.
        assertEquals("quickpay", counter.getPayType());
        assertEquals(Arrays.asList("quickpay"), confirmPage(counter));

        counter.findViewById(R.id.tt_cj_pay_confirm).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentPasswordFragment);
        ((PaymentPasswordFragment) counter.getCurrentFragment2()).onPasswordComplete("123456");
        // The right password moves on to the result page, which shows the same 6.00.
        waitFor(() -> counter.getCurrentFragment2() instanceof QuickPayFragment);
        assertTrue(counter.getCurrentFragment2() instanceof QuickPayFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6.00", ((TextView) counter.findViewById(R.id.tt_cj_pay_result_amount)).getText().toString());

        counter.findViewById(R.id.tt_cj_pay_result_done).performClick();
        waitFor(counter::isFinishing);
        // Waits for the last callback specifically, since a callback with another code can come
        // first.
        waitFor(() -> results.get(results.size() - 1).getCode() == 0);
        assertEquals(0, results.get(results.size() - 1).getCode());
        assertEquals("quickpay", results.get(results.size() - 1).getCallBackInfo().get("tt_cj_pay_payment_method"));
    }

    @Test
    public void choosingTheBalanceOnTheConfirmPageAsksForThePasswordAndAWrongOneShowsTheTriesLeft() throws Exception {
        setPassword("123456");
        // No card is bound here, so the confirm page can only offer the balance.
        verifyRealName();
        TTCJPayCheckoutCounterActivity counter = openCounter();
        assertEquals(Arrays.asList("balance"), confirmPage(counter));

        ListView list = counter.findViewById(R.id.tt_cj_pay_payment_list_view);
        // Tapping the only row selects it as the pay type without leaving the page.
        list.getChildAt(0).performClick();
        assertEquals("balance", counter.getPayType());
        counter.findViewById(R.id.tt_cj_pay_confirm).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentPasswordFragment);
        assertTrue(counter.getCurrentFragment2() instanceof PaymentPasswordFragment);
        shadowOf(Looper.getMainLooper()).idle();

        final PaymentPasswordFragment page = (PaymentPasswordFragment) counter.getCurrentFragment2();
        page.onPasswordComplete("111111");
        final TextView tip = page.getView().findViewById(R.id.tt_cj_pay_password_input_error_tip);
        waitFor(() -> tip.getText().length() > 0);
        // One wrong password must make the tip mention the number 4.
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("4"));
    }

    @Test
    public void withACardTheBalanceIsChosenOnTheMethodListAndAsksForThePassword() throws Exception {
        setPassword("123456");
        bindCard();
        verifyRealName();
        TTCJPayCheckoutCounterActivity counter = openCounter();
        confirmPage(counter);

        ListView list = counter.findViewById(R.id.tt_cj_pay_payment_list_view);
        // The row's arrow, not the row itself, opens the full method list.
        list.getChildAt(0).findViewById(R.id.tt_cj_pay_payment_method_arrow).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentMethodFragment);
        shadowOf(Looper.getMainLooper()).idle();
        ListView methods = counter.getCurrentFragment2().getView().findViewById(R.id.tt_cj_pay_payment_method_list_view);
        int balance = -1;
        // The balance row's position is looked up by pay type rather than assumed, since the list
        // holds 3 methods.
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            if ("balance".equals(((PaymentMethodInfo) methods.getAdapter().getItem(i)).paymentType)) {
                balance = i;
            }
        }
        assertEquals(3, methods.getAdapter().getCount());
        // Adapter position is used as the child index, which holds because all three rows are on
        // screen.
        methods.getChildAt(balance).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentConfirmFragment);
        assertEquals("balance", counter.getPayType());

        counter.findViewById(R.id.tt_cj_pay_confirm).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentPasswordFragment);
        assertTrue(counter.getCurrentFragment2() instanceof PaymentPasswordFragment);
    }

    @Test
    public void afterAlipayAnswersCancelledTheConfirmButtonIsEnabledAgainForARetry() throws Exception {
        setPassword("123456");
        bindCard();
        verifyRealName();
        TTCJPayCheckoutCounterActivity counter = openCounter();
        confirmPage(counter);
        // The wallet's cashier also offers Alipay, with its pay params (the stand-in lists only card and balance).
        PayChannelInfo channels = CashierManager.cashDeskInfo.payChannels;
        // cashDeskInfo is static and changed in place: alipay is put first with an enabled status,
        // a title and pay params, without a new server request.
        channels.payChannels.add(0, "alipay");
        channels.aliPay.status = "1";
        channels.aliPay.title = "支付宝";
        channels.aliPay.channelInfo.channel_data = new JSONObject().put("pay_param", new JSONObject()
                .put("order_info", "app_id=1&biz_content={}").put("sign", "s").put("sign_type", "RSA2")).toString();
        // The confirm page lists it once shown again (here: back from the card list).
        ListView list = counter.findViewById(R.id.tt_cj_pay_payment_list_view);
        // Opening the method list and going back makes the confirm page rebuild its list from the
        // changed cashier info.
        list.getChildAt(0).findViewById(R.id.tt_cj_pay_payment_method_arrow).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentMethodFragment);
        shadowOf(Looper.getMainLooper()).idle();
        counter.getCurrentFragment2().getView().findViewById(R.id.tt_cj_pay_back_view).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentConfirmFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alipay", ((PaymentMethodInfo) list.getAdapter().getItem(0)).paymentType);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alipay", counter.getPayType());

        // Alipay's stand-in answers 6001 (cancelled): the wallet records cancel, and 3 s later the
        // user can tap confirm again while the order's time runs.
        counter.findViewById(R.id.tt_cj_pay_confirm).performClick();
        // 104 is the result code the test waits for after the cancel.
        waitFor(() -> CashierManager.getInstance().getResult() != null && CashierManager.getInstance().getResult().getCode() == 104);
        assertEquals(104, CashierManager.getInstance().getResult().getCode());
        // Three seconds of looper time pass, after which the confirm button must be usable again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(counter.getCurrentFragment2() instanceof PaymentConfirmFragment);
        assertTrue(counter.findViewById(R.id.tt_cj_pay_confirm).isEnabled());
    }

    @Test
    public void confirmingOfflineShowsTheNetworkErrorAndStaysOnTheConfirmPage() throws Exception {
        setPassword("123456");
        verifyRealName();
        TTCJPayCheckoutCounterActivity counter = openCounter();
        confirmPage(counter);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before confirm is tapped.
        shadowOf(cm).setActiveNetworkInfo(null);

        counter.findViewById(R.id.tt_cj_pay_confirm).performClick();
        // Idled so the toast and any page change have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(counter.getString(R.string.tt_cj_pay_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(counter.getCurrentFragment2() instanceof PaymentConfirmFragment);
        assertTrue(counter.findViewById(R.id.tt_cj_pay_confirm).isEnabled());
    }

    @Test
    public void unionPayOpensTheCounterAndClosingItReportsPayCancel() throws Exception {
        // A proxy account service answers true to every boolean method and null to the rest.
        // PayService then finds an account service that lets it go on without a real login.
        ITTAccountService account = (ITTAccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ITTAccountService.class}, (p, m, args) -> m.getReturnType() == boolean.class ? Boolean.TRUE : null);
        // Bound into ServiceManager before PayService.init, so the pay service can find it.
        ServiceManager.get().bind(ITTAccountService.class, () -> account).commit();
        SdkCoreData.getInstance().setConfig(new SdkConfig());
        com.bytedance.ugame.module.pay.PayService payService = new com.bytedance.ugame.module.pay.PayService();
        payService.init(RuntimeEnvironment.getApplication());
        final PayResult[] failed = new PayResult[1];
        // The same 600-cent order as the other tests, but with its own order number.
        CnPayInfo info = new CnPayInfo().setOutOrderNo("o2").setUid("u1").setMerchantId("m1").setAppId("a1")
                .setTotalAmount(600).setSubject("60 gems");

        payService.pay(RuntimeEnvironment.getApplication(), info, new ICallback<PayResult>() {
            @Override
            public void onSuccess(PayResult result) {
            }

            @Override
            public void onFailed(PayResult result) {
                failed[0] = result;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final TTCJPayCheckoutCounterActivity counter =
                Robolectric.buildActivity(TTCJPayCheckoutCounterActivity.class, intent).setup().get();
        waitFor(() -> counter.getCurrentFragment2() != null);
        // Closing with back before paying must reach PayService's onFailed with code 104.
        counter.onBackPressed();
        waitFor(() -> failed[0] != null);

        assertEquals(104, failed[0].getCode());
        // The pay type reported with the failure is the one the counter had selected when it
        // closed.
        assertEquals("balance", failed[0].getExtraInfo().get("pay_type"));
    }

    @Test
    public void closingTheCounterBeforePayingReportsCancel() throws Exception {
        // No password, card or real name is set up here; the counter must still open and be
        // closable.
        TTCJPayCheckoutCounterActivity counter = openCounter();
        confirmPage(counter);

        counter.getCurrentFragment2().getView().findViewById(R.id.tt_cj_pay_back_view).performClick();
        waitFor(counter::isFinishing);

        assertTrue(counter.isFinishing());
        // Closing from the confirm page must leave 104 as the last callback code.
        assertEquals(104, results.get(results.size() - 1).getCode());
    }
    @Test
    public void aLargePaymentAsksForTheIdentityCodeOnTheRealNamePageAndTheRightCodePays() throws Exception {
        setPassword("123456");
        bindCard();
        verifyRealName();
        // 60000 cents is 600.00. The map is set again because TTCJPayUtils reads the order when
        // the counter opens.
        order.put("total_amount", "60000");
        TTCJPayUtils.getInstance().setRequestParams(order);
        TTCJPayCheckoutCounterActivity counter = openCounter();
        counter.findViewById(R.id.tt_cj_pay_confirm).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentPasswordFragment);
        ((PaymentPasswordFragment) counter.getCurrentFragment2()).onPasswordComplete("123456");
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the Intent once one is queued, since
        // getNextStartedActivity removes it.
        waitFor(() -> (next[0] = shadowOf(counter).getNextStartedActivity()) != null);
        assertEquals(TTCJPayVerifiedRealNameActivity.class.getName(), next[0].getComponent().getClassName());

        final TTCJPayVerifiedRealNameActivity page =
                Robolectric.buildActivity(TTCJPayVerifiedRealNameActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tip must name the holder given in verifyRealName.
        assertTrue(((TextView) page.findViewById(R.id.tv_tips)).getText().toString().contains("Zhang San"));
        EditText code = page.findViewById(R.id.et_verification_code);
        code.setText("999999");
        final TextView error = page.findViewById(R.id.tv_error_tips);
        waitFor(() -> error.getText().length() > 0);
        assertEquals("身份验证码错误", error.getText().toString());
        // A wrong code shows the error and empties the field for another try.
        assertEquals("", code.getText().toString());

        // The right code is the certificate number's last six characters; entering it finishes the
        // page and moves the counter on to the result page.
        code.setText("011238");
        waitFor(() -> counter.getCurrentFragment2() instanceof QuickPayFragment && page.isFinishing());
        assertTrue(counter.getCurrentFragment2() instanceof QuickPayFragment);
        assertTrue(page.isFinishing());
    }
    @Test
    public void theDiscountRowOpensTheMerchantsDiscountsAndTheChosenOneLowersTheAmountToPay() throws Exception {
        // The server offers merchant m1 a discount worth 100 cents.
        server.offerDiscount("m1", "first top-up", 100);
        TTCJPayCheckoutCounterActivity counter = openCounter();
        shadowOf(Looper.getMainLooper()).idle();
        TextView deduction = counter.findViewById(R.id.tt_cj_pay_deduction_value);
        // Before any choice, the deduction row shows the discount_enable text formatted with "1".
        assertEquals(counter.getString(R.string.tt_cj_pay_discount_enable, "1"), deduction.getText().toString());

        counter.findViewById(R.id.tt_cj_pay_discount_layout).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof DiscountFragment);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = counter.getCurrentFragment2().getView().findViewById(R.id.tt_cj_pay_discount_listview);
        assertEquals("first top-up", ((TextView) list.getChildAt(0).findViewById(R.id.tt_cj_pay_discount_name)).getText().toString());
        list.getChildAt(0).performClick();
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentConfirmFragment);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(counter.getCurrentFragment2() instanceof PaymentConfirmFragment);
        // Choosing the discount lowers 600 cents by 100, so the total becomes "5.00" and the
        // deduction row shows "1.00".
        assertEquals("5.00", ((TextView) counter.findViewById(R.id.tt_cj_pay_total_value)).getText().toString());
        assertEquals(counter.getString(R.string.tt_cj_pay_discount_reduce, "1.00"), deduction.getText().toString());
    }
}
