/*
 * Tests the wallet's bank-card pages: the card list, a card's detail and unbinding with the
 * payment password. It also holds static helpers that BindCardTest reuses. Setup starts a
 * BackendServer, points SdkCoreData at it and initialises TTCJPayUtils with a merchant and app id.
 * State is first prepared by sending gateway requests directly, then the pages are driven. Each
 * page is built from the Intent the previous one queued, and waitFor pumps the looper between
 * steps. The click throttle's static clock is reset before and after each test, because it
 * outlives a single test.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.TTCJPayWithdrawService;
import com.android.ttcjpaysdk.paymanager.mybankcard.activity.BankCardActivity;
import com.android.ttcjpaysdk.paymanager.mybankcard.activity.BankCardDetailActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.PasswordComponentActivity;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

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

/** The bank card list, a card's detail and its unbind, from the withdraw service. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
    /**
     * Created in setUp rather than at declaration, so it exists only after the click throttle is
     * reset.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Reset before anything clicks, so a click time left by an earlier test cannot make this
        // test's first click look too soon.
        resetClickThrottle();
        server = new BackendServer();
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        Map<String, String> order = new HashMap<>();
        order.put("merchant_id", "m1");
        order.put("app_id", "a1");
        // The request params are the order context every gateway call and page uses; init must run
        // on the context set just before it.
        TTCJPayUtils.getInstance().setContext(RuntimeEnvironment.getApplication()).init().setRequestParams(order);
    }

    @After
    public void tearDown() throws Exception {
        resetClickThrottle();
        // Releases TTCJPayUtils's held state so the next test's init starts empty.
        TTCJPayUtils.getInstance().releaseAll();
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /** The click throttle remembers the last click's clock time, and each test starts the clock anew. */
    static void resetClickThrottle() throws Exception {
        java.lang.reflect.Field last = UiHelper.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, so null is passed as the target object; 0 makes the next click
        // count as far from any earlier one.
        last.setLong(null, 0L);
    }

    /**
     * Polls up to 300 times. Each pass sleeps 10 ms of real time for network threads and advances
     * the main looper clock 10 ms, so waits of about 3 s run out. With a condition that is always
     * false, e.g. waitFor(() -> false), it is a fixed pause of that length for pages to load.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /**
     * Sends one gateway request the way the wallet's pages do and waits for its answer. Success
     * stores the JSON. Failure only ends the wait, so the method returns null on failure or
     * timeout, and callers reading into it then throw.
     */
    static JSONObject gateway(String method, JSONObject biz) throws Exception {
        final boolean[] done = new boolean[1];
        final JSONObject[] answer = new JSONObject[1];
        // The same URL is passed to both the public params and the header builder, so the header
        // is built for the exact address requested.
        String url = PayUtils.getGatewayUrl(true);
        RequestSender.send(url, PayUtils.buildPublicParams(method, biz.toString(), null),
                PayUtils.buildHeaderParams(url, method), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        answer[0] = json;
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        return answer[0];
    }

    static void type(Activity page, String digits) throws Exception {
        TTCJPayKeyboardView keyboard = page.findViewById(R.id.tt_cj_pay_keyboard_view);
        for (char c : digits.toCharArray()) {
            // Keys are sent straight to the keyboard view's onKey, one digit at a time, as taps on
            // its keys would send them.
            keyboard.onKey(c, null);
        }
        // Fixed pause after typing, so the check the last digit triggers can run and its page can
        // react.
        waitFor(() -> false);
    }

    @Test
    public void theListShowsTheBoundCardAndItsDetailUnbindsItWithThePassword() throws Exception {
        // Prepares the wallet directly: a password, a card check for the mobile, then a card bind
        // with the SMS code the server recorded for that mobile.
        gateway("tp.cashdesk.set_pwd", new JSONObject().put("pwd", "135790"));
        gateway("tp.cashdesk.card_check", new JSONObject().put("mobile", "13800000000"));
        gateway("tp.cashdesk.card_bind", new JSONObject().put("card_no", "6222020000001234")
                .put("bank_code", "ICBC").put("sms", server.sentCode("13800000000")));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The service starts the card list from host, so the Intent is read from host's queue and
        // the activity built here.
        new TTCJPayWithdrawService().startTTCJPayBankCardActivity(host, null);
        Intent open = shadowOf(host).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(BankCardActivity.class, open).setup().get();
        final ListView cards = list.findViewById(R.id.tt_cj_pay_bank_card_listview);
        // The list counts header and footer views in its adapter, so data has only arrived once
        // the count is more than those two.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > cards.getHeaderViewsCount() + cards.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first real card row after the headers.
        android.view.View row = cards.getAdapter().getView(cards.getHeaderViewsCount(), null, cards);
        // The mantissa shows the last four digits of the bound number 6222020000001234, "1234".
        assertEquals("1234", ((TextView) row.findViewById(R.id.tt_cj_pay_bank_card_mantissa)).getText().toString());

        row.findViewById(R.id.tt_cj_pay_bank_card_item).performClick();
        // The detail Intent is read from the application's queue, not from the list activity's
        // queue.
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BankCardDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(BankCardDetailActivity.class, detailIntent).setup().get();
        waitFor(() -> false);
        // The right-hand view opens a dialog, read below as the latest one shown; its unbind
        // button leads to the password page.
        detail.findViewById(R.id.tt_cj_pay_right_view).performClick();
        waitFor(() -> false);
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        menu.findViewById(R.id.tt_cj_pay_untied_bank_card_btn).performClick();

        Intent pwdIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PasswordComponentActivity.class.getName(), pwdIntent.getComponent().getClassName());
        final Activity pwd = Robolectric.buildActivity(PasswordComponentActivity.class, pwdIntent).setup().get();
        waitFor(() -> false);
        // A wrong password first: the error tip must show the wrong-password text formatted with
        // 4.
        type(pwd, "111111");
        TextView tip = pwd.findViewById(R.id.tt_cj_pay_input_error_tip);
        waitFor(() -> tip.getText().length() > 0);
        assertEquals(pwd.getString(R.string.tt_cj_pay_password_wrong_tips, 4), tip.getText().toString());
        // Typing the wrong password counted as clicks, so the throttle is reset again or the first
        // digits of the right one would be dropped.
        resetClickThrottle();
        type(pwd, "135790");
        waitFor(pwd::isFinishing);
        assertEquals(true, pwd.isFinishing());
        // The server's user info must list no cards once the unbind went through with the right
        // password.
        assertEquals(0, gateway("tp.cashdesk.user_info", new JSONObject()).getJSONObject("response").getJSONArray("cards").length());
    }
}
