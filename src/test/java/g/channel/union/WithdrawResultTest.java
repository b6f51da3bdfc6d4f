/*
 * Checks the withdraw result page for each trade status, for a missing result and for a refresh.
 * show builds a query answer in the backend's shape, parses it with WithdrawResponseParser, marks
 * it as needing verification and opens the result activity with it. Each test reads back the
 * page's text and the result code CashierManager then holds. The refresh test instead opens with
 * no result against a live local BackendServer and presses refresh, polling until the content
 * shows.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawResultActivity;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WithdrawResultTest {

    private static Activity show(String status, String type, String failMsg) throws JSONException {
        JSONObject answer = new JSONObject().put("response", new JSONObject().put("code", "CD0000")
                .put("trade_no", "W1").put("amount", 12345).put("trade_status", status).put("with_draw_type", type)
                .put("fail_msg", failMsg).put("create_time", 1700000000L));
        WithdrawQueryResponse result = WithdrawResponseParser.parseWithdrawQuery(answer);
        // Set after parsing, so the page always opens with it true, whatever the parser produced.
        result.needsVerification = true;
        Activity activity = Robolectric.buildActivity(WithdrawResultActivity.class,
                WithdrawResultActivity.createResultIntent(RuntimeEnvironment.getApplication(), result, "W1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachStateShowsItsTextAndResultCode() throws JSONException {
        Activity reviewing = show("REVIEWING", "alipay", "");
        assertEquals("123.45", text(reviewing, R.id.tt_cj_pay_withdraw_result_amount_value));
        assertEquals("审核中", text(reviewing, R.id.tt_cj_pay_withdraw_result_progress_title2));
        // REVIEWING gives code 201, SUCCESS 200 and FAIL 202. The code comes from CashierManager's
        // shared result, so each check must directly follow its own show.
        assertEquals(201, CashierManager.getInstance().getResult().getCode());

        assertEquals("处理中", text(show("PROCESSING", "alipay", ""), R.id.tt_cj_pay_withdraw_result_progress_title2));
        // For PROCESSING the title depends on with_draw_type: alipay and quickpay get different
        // texts.
        assertEquals("银行处理中", text(show("PROCESSING", "quickpay", ""), R.id.tt_cj_pay_withdraw_result_progress_title2));

        show("SUCCESS", "quickpay", "");
        assertEquals(200, CashierManager.getInstance().getResult().getCode());

        Activity failed = show("FAIL", "quickpay", "the bank refused");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tt_cj_pay_withdraw_result_amount_failed).getVisibility());
        // The failure message is shown verbatim in the failed-amount view.
        assertEquals("the bank refused", text(failed, R.id.tt_cj_pay_withdraw_result_amount_failed));
        assertEquals(202, CashierManager.getInstance().getResult().getCode());
    }

    @Test
    public void noResultShowsTheNetworkError() {
        // With a null result the page shows its network error view and hides the content.
        Activity activity = Robolectric.buildActivity(WithdrawResultActivity.class,
                WithdrawResultActivity.createResultIntent(RuntimeEnvironment.getApplication(), null, "W1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tt_cj_pay_view_network_error_root).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tt_cj_pay_withdraw_result_content).getVisibility());
    }

    @Test
    public void refreshQueriesTheBackendAndShowsThePage() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        try {
            SdkCoreData.getInstance().setServerUrl(server.baseUrl());
            Map<String, String> order = new HashMap<>();
            order.put("merchant_id", "m1");
            order.put("app_id", "a1");
            order.put("uid", "u1");
            // The refresh sends a query, so the SDK is first pointed at the server and initialised
            // with the order ids, as in the flow tests.
            TTCJPayUtils.getInstance().setContext(RuntimeEnvironment.getApplication()).init().setRequestParams(order);
            Activity activity = Robolectric.buildActivity(WithdrawResultActivity.class,
                    WithdrawResultActivity.createResultIntent(RuntimeEnvironment.getApplication(), null, "W1")).setup().get();
            // Advances a second so the half-second click guard accepts the refresh click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            activity.findViewById(R.id.tt_cj_pay_network_error_refresh_button).performClick();
            View content = activity.findViewById(R.id.tt_cj_pay_withdraw_result_content);
            // Polls up to 100 rounds of 50 ms, about 5 s, because the answer arrives after the
            // click has returned.
            for (int i = 0; i < 100 && content.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, content.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.tt_cj_pay_view_network_error_root).getVisibility());
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
