/*
 * Runs the withdraw pages end to end under Robolectric against a local BackendServer. setUp resets
 * the static click guard and points the SDK at the server. It initialises the pay utilities with
 * merchant, app and user ids. Then, through gateway calls, it funds the wallet with 12345 (shown
 * as 123.45), binds a card using the SMS code the server recorded, and sets the password. Each
 * test opens the main page through the withdraw service and uses next to build each activity a
 * page starts. It reads views, or queries the balance through call. waitFor is the one polling
 * point, so an answer that never comes fails its assertion instead of hanging.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawLimitFlowActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawMainActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawPwdOrSmsCodeCheckActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawResultActivity;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.android.ttcjpaysdk.view.TTCJPayPwdEditText;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * The withdraw flow from its main page, against the backend stand-in: a wallet with 123.45 in it,
 * an ICBC card and the password 123456.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawFlowTest {
    private BackendServer server;

    /** The half-second click guard is static and the test clock starts again in each test. */
    private static void resetClickGuard() throws Exception {
        java.lang.reflect.Field lastClick = UiHelper.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @Before
    public void setUp() throws Exception {
        // Reset before any page opens, so the test's first click is not dropped.
        resetClickGuard();
        server = new BackendServer();
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        Map<String, String> order = new HashMap<>();
        order.put("merchant_id", "m1");
        order.put("app_id", "a1");
        order.put("uid", "u1");
        TTCJPayUtils.getInstance().setContext(RuntimeEnvironment.getApplication()).init().setRequestParams(order);
        server.fundWallet("", 12345);
        // card_check runs first because card_bind sends the code that sentCode returns for this
        // phone number.
        call("tp.cashdesk.card_check", "{\"card_item\":{\"mobile\":\"13800000000\"}}");
        call("tp.cashdesk.card_bind", new JSONObject().put("sms", server.sentCode("13800000000"))
                .put("card_item", new JSONObject().put("card_no", "6222001234567890").put("bank_code", "ICBC")).toString());
        call("tp.cashdesk.set_pwd", "{\"pwd\":\"123456\"}");
    }

    @After
    public void tearDown() throws Exception {
        // Reset again so the next test class also starts with a zero last-click time.
        resetClickGuard();
        TTCJPayUtils.getInstance().releaseAll();
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        // Checks once before waiting, then up to 200 rounds of a 20 ms sleep and a looper idle,
        // about 4 s. If the condition is still false, the assertion fails.
        for (int i = 0; i < 200 && !ok; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.call();
        }
        assertTrue(ok);
    }

    private static JSONObject call(String method, String bizContent) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        String url = PayUtils.getGatewayUrl(true);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                answer[0] = json;
            }

            @Override
            public void onFailure(JSONObject json) {
                answer[0] = json;
            }
        };
        RequestSender.send(url, PayUtils.buildPublicParams(method, bizContent, null), PayUtils.buildHeaderParams(url, method), callback);
        waitFor(() -> answer[0] != null);
        // This call unwraps "response" and, on timeout, fails inside waitFor instead of returning
        // null.
        return answer[0].getJSONObject("response");
    }

    /** The activity the given one starts next, created and shown. */
    private static Activity next(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent it tests. Robolectric's
        // getNextStartedActivity removes each intent it returns, so successive next calls see
        // successive starts.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Robolectric does not launch started activities itself. The class named in the intent's
        // component is built here and run through setup with that same intent.
        Activity activity = Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class),
                started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The withdraw main page as the wallet's withdraw service (loaded by name) opens it. */
    private static Activity openMain() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The service starts the main page from a plain host activity. next then builds that page
        // from the recorded intent.
        ServiceManager.getInstance().getWithdrawService().startTTCJPayWithdrawMainActivity(host);
        Activity main = next(host);
        assertTrue(main instanceof WithdrawMainActivity);
        return main;
    }

    private static Activity openWithdrawPage() throws Exception {
        // The main page starts the withdraw page itself, and next waits for that start.
        return next(openMain());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity page, String amount) {
        // Advances the clock a second first, so delayed work from opening the page has run before
        // the text changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) page.findViewById(R.id.tt_cj_pay_withdraw_variable_amount_edit_view)).setText(amount);
    }

    @Test
    public void mainPageShowsTheBalanceAndTheCard() throws Exception {
        Activity page = openWithdrawPage();

        assertTrue(page instanceof WithdrawActivity);
        assertEquals(page.getString(R.string.tt_cj_pay_withdraw_withdrawal_amount, "123.45"),
                text(page, R.id.tt_cj_pay_withdraw_variable_amount_description));
        assertEquals("工商银行储蓄卡(7890)", text(page, R.id.tt_cj_pay_withdraw_method_title));
    }

    @Test
    public void anAmountOverTheBalanceOrOfNothingIsRefused() throws Exception {
        Activity page = openWithdrawPage();
        TextView confirm = page.findViewById(R.id.tt_cj_pay_withdraw_confirm_btn);

        // 123.46 is one cent over the 123.45 balance, so confirm stays disabled and the
        // over-balance text shows. 0.00 is refused as well, while 100 enables it.
        type(page, "123.46");
        assertFalse(confirm.isEnabled());
        assertEquals(page.getString(R.string.tt_cj_pay_withdraw_input_amount_over_the_balance),
                text(page, R.id.tt_cj_pay_withdraw_variable_amount_description));

        type(page, "0.00");
        assertFalse(confirm.isEnabled());

        type(page, "100");
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void withdrawAllFillsTheBalance() throws Exception {
        Activity page = openWithdrawPage();
        // Moves the clock past the half-second click guard so the full-withdrawal click is
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        page.findViewById(R.id.tt_cj_pay_withdraw_variable_amount_full_withdrawal_view).performClick();

        assertEquals("123.45", text(page, R.id.tt_cj_pay_withdraw_variable_amount_edit_view));
        assertTrue(page.findViewById(R.id.tt_cj_pay_withdraw_confirm_btn).isEnabled());
    }

    @Test
    public void confirmingWithThePasswordShowsTheResultAndTakesTheBalance() throws Exception {
        Activity page = openWithdrawPage();
        type(page, "100");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.tt_cj_pay_withdraw_confirm_btn).performClick();

        Activity check = next(page);
        assertTrue(check instanceof WithdrawPwdOrSmsCodeCheckActivity);
        ((TTCJPayPwdEditText) check.findViewById(R.id.tt_cj_pay_pwd_view)).setText("123456");
        // Gives the password view 100 ms to act on six digits. next then waits for the result page
        // it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Activity result = next(check);
        assertTrue(result instanceof WithdrawResultActivity);
        assertEquals("100.00", text(result, R.id.tt_cj_pay_withdraw_result_amount_value));
        assertEquals("银行处理中", text(result, R.id.tt_cj_pay_withdraw_result_progress_title2));
        String expected = text(result, R.id.tt_cj_pay_withdraw_into_account_time);
        // The text is passed as the failure message so a mismatch shows it. The check rules out a
        // year-1970 date.
        assertTrue(expected, expected.startsWith("预计") && !expected.contains("1970"));
        // 12345 minus 100.00, which is 10000, leaves 2345.
        assertEquals(2345, call("tp.cashdesk.withdraw_query", "{}").getLong("balance_amount"));
    }

    @Test
    public void aWrongPasswordShowsTheTriesLeftAndKeepsTheBalance() throws Exception {
        Activity page = openWithdrawPage();
        type(page, "100");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.tt_cj_pay_withdraw_confirm_btn).performClick();
        Activity check = next(page);

        ((TTCJPayPwdEditText) check.findViewById(R.id.tt_cj_pay_pwd_view)).setText("111111");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView tip = check.findViewById(R.id.tt_cj_pay_password_input_error_tip);
        // The tip fills only after the backend answers, so it is polled instead of read at once.
        waitFor(() -> tip.getText().length() > 0);

        // One wrong password leaves 4 tries, formatted into the string resource.
        assertEquals(check.getString(R.string.tt_cj_pay_password_wrong_tips, 4), tip.getText().toString());
        assertEquals(12345, call("tp.cashdesk.withdraw_query", "{}").getLong("balance_amount"));
    }

    @Test
    public void theLimitFlowPageOpensWhenTheBackendLimitsWithdrawals() throws Exception {
        // The test relies on these five withdraw creates, made before the main page opens, to put
        // the server into limiting withdrawals.
        for (int i = 0; i < 5; i++) {
            assertEquals("CD0000", call("tp.cashdesk.trade_create", "{\"method\":\"cashdesk.sdk.withdraw.create\"}").getString("code"));
        }
        Activity limit = next(openMain());
        assertTrue(limit instanceof WithdrawLimitFlowActivity);
        assertNotNull(limit.findViewById(R.id.tv_next_step));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        limit.findViewById(R.id.tv_next_step).performClick();
        // The next-step button finishes the limit page.
        assertTrue(limit.isFinishing());
    }
}
