package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawResultActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WithdrawResultTest {

    private static Activity show(String status, String type, String failMsg) throws JSONException {
        JSONObject answer = new JSONObject().put("response", new JSONObject().put("code", "CD0000")
                .put("trade_no", "W1").put("amount", 12345).put("trade_status", status).put("with_draw_type", type)
                .put("fail_msg", failMsg).put("create_time", 1700000000L));
        WithdrawQueryResponse result = WithdrawResponseParser.parseWithdrawQuery(answer);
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
        assertEquals(201, CashierManager.getInstance().getResult().getCode());

        assertEquals("处理中", text(show("PROCESSING", "alipay", ""), R.id.tt_cj_pay_withdraw_result_progress_title2));
        assertEquals("银行处理中", text(show("PROCESSING", "quickpay", ""), R.id.tt_cj_pay_withdraw_result_progress_title2));

        show("SUCCESS", "quickpay", "");
        assertEquals(200, CashierManager.getInstance().getResult().getCode());

        Activity failed = show("FAIL", "quickpay", "the bank refused");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tt_cj_pay_withdraw_result_amount_failed).getVisibility());
        assertEquals("the bank refused", text(failed, R.id.tt_cj_pay_withdraw_result_amount_failed));
        assertEquals(202, CashierManager.getInstance().getResult().getCode());
    }

    @Test
    public void noResultShowsTheNetworkError() {
        Activity activity = Robolectric.buildActivity(WithdrawResultActivity.class,
                WithdrawResultActivity.createResultIntent(RuntimeEnvironment.getApplication(), null, "W1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tt_cj_pay_view_network_error_root).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tt_cj_pay_withdraw_result_content).getVisibility());
    }
}
