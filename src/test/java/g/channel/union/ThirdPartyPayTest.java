/*
 * Calls the payment service obtained from ServiceManager with a pay_way and its sdk_info, waits
 * for its callback, and checks the codes reported. Codes are read from the callback and, for one
 * case, from CashierManager. The pay utils are initialised with a plain activity, which also hosts
 * each payment.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Paying through a third party as the wallet hands a confirmed trade on: the payment service that
 * ServiceManager loads by name, with Alipay's stand-in (answers unpaid) and no WeChat installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyPayTest {
    private Activity activity;
    /**
     * A one-element array lets the anonymous callback write the result. JUnit builds a new
     * instance for each test, so the array starts null every time.
     */
    private final JSONObject[] answer = new JSONObject[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TTCJPayUtils.getInstance().setContext(activity).init();
    }

    @After
    public void tearDown() {
        TTCJPayUtils.getInstance().releaseAll();
    }

    private void pay(int payWay, JSONObject sdkInfo) throws Exception {
        // The parameters are wrapped as data.pay_way and data.sdk_info.
        JSONObject params = new JSONObject().put("data", new JSONObject().put("pay_way", payWay).put("sdk_info", sdkInfo));
        PaymentService service = ServiceManager.getInstance().getPaymentService();
        assertNotNull(service);
        service.executePay(activity, "10000", "wx123", params, new PaymentService.Callback2() {
            @Override
            public void onResult(JSONObject result) {
                answer[0] = result;
            }
        });
        // Waits up to 300 rounds of 10 ms, about three seconds, advancing the main looper's clock
        // each round. If no result comes, answer[0] stays null and the assertions throw.
        for (int i = 0; i < 300 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void alipayAnswersUnpaidAndTheWalletRecordsCancel() throws Exception {
        // pay_way 2 is given an order string together with its sign and sign_type fields.
        pay(2, new JSONObject().put("order_info", "app_id=1&biz_content={}").put("sign", "s").put("sign_type", "RSA2"));

        assertEquals(2, answer[0].getInt("code"));
        assertEquals("6001", answer[0].getString("raw_code"));
        // The cashier result is checked too, so the outcome must reach CashierManager as well as
        // the callback.
        assertEquals(104, CashierManager.getInstance().getResult().getCode());
    }

    @Test
    public void withoutWeChatInstalledThePaymentEndsAtOnce() throws Exception {
        // pay_way 1 is given an app id and a prepay id, and without the app installed the callback
        // answers code 3.
        pay(1, new JSONObject().put("appid", "wx123").put("prepayid", "p1"));

        assertEquals(3, answer[0].getInt("code"));
    }
}
