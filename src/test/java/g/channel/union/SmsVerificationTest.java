/*
 * Drives the checkout counter through a payment whose card needs an SMS code, against a local
 * BackendServer. setUp gives the pay utils an order and an observer. payWithSmsCard seeds a
 * password, a card and an identity through direct gateway requests, then starts the counter,
 * confirms and completes the password. Each test then enters a wrong code, checks the error tip,
 * enters the code the server sent and waits for QuickPayFragment. With the larger amount, the flow
 * also passes through an identity-code activity and a full-screen SMS activity, and both must
 * finish.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ttcjpaysdk.ttcjpayactivity.TTCJPayCheckoutCounterActivity;
import com.android.ttcjpaysdk.ttcjpayactivity.TTCJPayFullScreenSMSVerificationActivity;
import com.android.ttcjpaysdk.ttcjpayactivity.TTCJPayVerifiedRealNameActivity;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayObserver;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayResult;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.BackendServer;

/** SMS verification in the checkout counter when the backend asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SmsVerificationTest {
    private BackendServer server;
    /**
     * Collects the pay callbacks delivered to the observer set in setUp.
     */
    private final List<TTCJPayResult> results = new ArrayList<>();
    /**
     * The order is a field so a test can change the amount and pass the map again before paying.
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
        order.put("total_amount", "600");
        order.put("subject", "60 gems");
        // Only onPayCallback records anything; the other observer hooks are left empty.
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

    private void waitFor(Callable<Boolean> done) throws Exception {
        // The loop runs up to 500 rounds of 10 ms, about five seconds. idleFor also moves the main
        // looper's clock on, so posted delays fire. On timeout it returns quietly and leaves the
        // failure to the assertion that follows.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    private void gateway(String method, JSONObject biz) throws Exception {
        final boolean[] done = new boolean[1];
        // The request is built with the wallet's own PayUtils helpers for the gateway URL, the
        // public parameters and the headers.
        String url = PayUtils.getGatewayUrl(true);
        RequestSender.send(url, PayUtils.buildPublicParams(method, biz.toString(), null),
                PayUtils.buildHeaderParams(url, method), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        // Both callbacks only mark completion and ignore the answer, so a refused
                        // seeding call only shows up later in the flow.
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
    }

    private void type(TTCJPayKeyboardView keyboard, String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            // Each character is handed to the keyboard view as one key press.
            keyboard.onKey(c, null);
        }
        // A condition that never holds turns waitFor into a full five-second pause, giving the
        // page time to react to the digits.
        waitFor(() -> false);
    }

    /** A verified payer with a password and a card whose bank asks an SMS code pays the order with the password. */
    private TTCJPayCheckoutCounterActivity payWithSmsCard() throws Exception {
        gateway("tp.cashdesk.set_pwd", new JSONObject().put("pwd", "123456").put("uid", "u1"));
        // card_check runs before card_bind so the server has a code for this mobile. sentCode then
        // reads that code back for card_bind.
        gateway("tp.cashdesk.card_check", new JSONObject().put("uid", "u1").put("mobile", "13800000000"));
        gateway("tp.cashdesk.card_bind", new JSONObject().put("uid", "u1").put("card_no", "6225000011112222")
                .put("bank_code", "CMB").put("sms", server.sentCode("13800000000")));
        gateway("tp.cashdesk.user_verify", new JSONObject().put("uid", "u1").put("name", "Zhang San")
                .put("certificate_num", "110105198001011238"));

        // execute starts the counter from the application context, so its intent is taken from the
        // application's shadow.
        TTCJPayUtils.getInstance().execute();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final TTCJPayCheckoutCounterActivity counter =
                Robolectric.buildActivity(TTCJPayCheckoutCounterActivity.class, intent).setup().get();
        // The counter's first fragment is awaited before the confirm button is clicked.
        waitFor(() -> counter.getCurrentFragment2() != null);
        counter.findViewById(R.id.tt_cj_pay_confirm).performClick();
        // Once PaymentPasswordFragment shows, it is completed directly with the seeded 123456
        // instead of by typing on its keyboard.
        waitFor(() -> counter.getCurrentFragment2() instanceof PaymentPasswordFragment);
        ((PaymentPasswordFragment) counter.getCurrentFragment2()).onPasswordComplete("123456");
        return counter;
    }

    @Test
    public void aCardThatNeedsAnSmsCodeRefusesAWrongCodeAndPaysWithTheRightOne() throws Exception {
        final TTCJPayCheckoutCounterActivity counter = payWithSmsCard();
        waitFor(() -> counter.getCurrentFragment2() instanceof SmsVerificationFragment);
        assertTrue(counter.getCurrentFragment2() instanceof SmsVerificationFragment);
        // Idling runs the fragment's pending work before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        android.view.View page = counter.getCurrentFragment2().getView();
        TTCJPayKeyboardView keyboard = page.findViewById(R.id.tt_cj_pay_keyboard_view);
        String sent = server.sentCode("13800000000");
        // This types 111111 if the server sent 000000, otherwise 000000, so the code entered is
        // always wrong.
        type(keyboard, sent.equals("000000") ? "111111" : "000000");
        final TextView error = page.findViewById(R.id.tt_cj_pay_verification_input_error_tip);
        waitFor(() -> error.getVisibility() == android.view.View.VISIBLE);
        assertEquals("验证码错误", error.getText().toString());

        // The right code, typed on the same keyboard, moves the counter on to QuickPayFragment.
        type(keyboard, sent);
        waitFor(() -> counter.getCurrentFragment2() instanceof QuickPayFragment);
        assertTrue(counter.getCurrentFragment2() instanceof QuickPayFragment);
    }

    @Test
    public void afterTheIdentityCodeACardThatNeedsAnSmsCodePaysOnTheFullScreenSmsPage() throws Exception {
        // The amount rises from 600 to 60000, and the map is passed again so the new amount
        // applies to this payment.
        order.put("total_amount", "60000");
        TTCJPayUtils.getInstance().setRequestParams(order);
        final TTCJPayCheckoutCounterActivity counter = payWithSmsCard();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        waitFor(() -> (next[0] = shadowOf(counter).getNextStartedActivity()) != null);
        final TTCJPayVerifiedRealNameActivity realName =
                Robolectric.buildActivity(TTCJPayVerifiedRealNameActivity.class, next[0]).setup().get();
        ((EditText) realName.findViewById(R.id.et_verification_code)).setText("011238");
        // After 011238 is entered, the last six characters of the certificate number seeded by
        // user_verify, the identity page must start the full-screen SMS page.
        waitFor(() -> (next[0] = shadowOf(realName).getNextStartedActivity()) != null);
        assertEquals(TTCJPayFullScreenSMSVerificationActivity.class.getName(), next[0].getComponent().getClassName());

        final TTCJPayFullScreenSMSVerificationActivity sms =
                Robolectric.buildActivity(TTCJPayFullScreenSMSVerificationActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText code = sms.findViewById(R.id.et_verification_code);
        String sent = server.sentCode("13800000000");
        code.setText(sent.equals("000000") ? "111111" : "000000");
        final TextView error = sms.findViewById(R.id.tv_error_tips);
        waitFor(() -> error.getText().length() > 0);
        assertEquals("验证码错误", error.getText().toString());

        code.setText(sent);
        // Once the right code is in, the wait requires three things together: both pages finishing
        // and the counter on QuickPayFragment.
        waitFor(() -> counter.getCurrentFragment2() instanceof QuickPayFragment && sms.isFinishing() && realName.isFinishing());
        assertTrue(counter.getCurrentFragment2() instanceof QuickPayFragment);
        assertTrue(sms.isFinishing());
        assertTrue(realName.isFinishing());
    }
}
