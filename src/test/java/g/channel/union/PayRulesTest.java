/*
 * Covers cashier pricing with a coupon and the validation of orders before the cashier opens. Two
 * tests offer one coupon worth 100 off a price of 600. The first drives CashierViewModel directly;
 * the second drives CashierActivity and its coupon dialog. Both expect the coupon preselected,
 * giving 5.0, and a full price of 6.0 once it is dropped. The third test sends malformed orders to
 * PayCoreService and expects each to be refused with its own code and message, and no activity to
 * start. tearDown resets PayTestServer after every test, although only the dialog test starts it.
 */
package g.channel.union;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import com.bytedance.ralrino.module.paycore.BenefitsData;
import com.bytedance.ralrino.module.paycore.CashierCouponsItem;
import com.bytedance.ralrino.module.paycore.PayCoreService;
import com.bytedance.ralrino.module.paycore.PayResult;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;
import com.bytedance.ralrino.module.paycore.ui.viewmodel.CashierViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.module.paycore.ui.CashierActivity;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @After
    public void tearDown() {
        PayTestServer.reset();
    }

    /**
     * The amount is fixed at 600, which the cashier shows as 6.0. The open id is always "open-1",
     * and the remaining optional arguments are null.
     */
    private static PayRequestParams params(String cpOrderId, String productId, BenefitsData benefits) {
        return new PayRequestParams(cpOrderId, 600, productId, "60 coins", "coins", null, null, "open-1", null, benefits);
    }

    @Test
    public void cashierPreselectsAUsableCouponAndDropsItForTheFullPrice() {
        ArrayList<CashierCouponsItem> coupons = new ArrayList<>();
        // Among the positional fields, 600, 500 and 100 match the 6.0 price, 5.0 final price and
        // 1.0 discount asserted below; the constructor order must stay aligned with
        // CashierCouponsItem.
        coupons.add(new CashierCouponsItem(7L, "1 yuan off", 2, 500L, 100L, "", 0L, 0L, 0L, 0, 1, 600L, 500L, 100L, 500L, 0L, 100L));
        CashierViewModel model = new CashierViewModel(RuntimeEnvironment.getApplication());
        model.setRequestParams(params("cp-1", "coin_60", new BenefitsData(coupons, 600L, 0L)));
        // Runs the tasks queued on Robolectric's paused main looper, so the price data is computed
        // before getValue reads it.
        shadowOf(Looper.getMainLooper()).idle();
        CashierViewModel.PriceData price = model.getPriceData().getValue();
        assertTrue(price.isBestCoupons());
        // 600 minus the 100 coupon is 500, shown as "5.0"; isBestCoupons confirms the coupon was
        // chosen automatically.
        assertEquals("5.0", price.getFinalPrice());
        assertEquals("1.0", price.getCouponsDiscount());

        // Index 0 is the coupon that is already applied; the 6.0 assertion shows that selecting it
        // again is expected to remove the discount.
        model.selectCouponIndex(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6.0", model.getPriceData().getValue().getFinalPrice());
    }

    @Test
    public void couponDialogOfTheCashierTakesTheCouponOffThePrice() throws Exception {
        PayTestServer.start();
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        ArrayList<CashierCouponsItem> coupons = new ArrayList<>();
        coupons.add(new CashierCouponsItem(7L, "1 yuan off", 2, 500L, 100L, "", 0L, 0L, 0L, 0, 1, 600L, 500L, 100L, 500L, 0L, 100L));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierActivity.class)
                .putExtra("pay_request_data", params("cp-3", "coin_60", new BenefitsData(coupons, 600L, 0L)));
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("¥5.0", ((TextView) cashier.findViewById(R.id.tv_final_price)).getText().toString());

        cashier.findViewById(R.id.ll_coupon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is looked up by its "coupons" tag once the click's queued work has
        // run; it must exist, or the cast and getDialog fail.
        Dialog dialog = ((DialogFragment) cashier.getSupportFragmentManager().findFragmentByTag("coupons")).getDialog();
        ListView list = dialog.findViewById(R.id.list_view);
        // Clicking row 1 and confirming is expected to leave no coupon applied, as the "¥6.0"
        // assertion below shows.
        list.performItemClick(null, 1, 0);
        dialog.findViewById(R.id.bt_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("¥6.0", ((TextView) cashier.findViewById(R.id.tv_final_price)).getText().toString());
    }

    @Test
    public void invalidOrdersAreRefusedBeforeTheCashierWithTheirCodes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<PayResult> results = new ArrayList<>();
        PayCoreService service = new PayCoreService();
        // The callbacks are collected without idling the looper, so refusals are expected to be
        // reported synchronously inside the call.
        service.payWithPayRequestParams(activity, params("", "coin_60", null), (result, p) -> results.add(result));
        StringBuilder longId = new StringBuilder();
        // An 81-character product id, expected to exceed the accepted length.
        for (int i = 0; i < 81; i++) longId.append('x');
        service.payWithPayRequestParams(activity, params("cp-2", longId.toString(), null), (result, p) -> results.add(result));

        assertEquals(-1001, results.get(0).getResultCode());
        assertEquals("invalid cp_order_id", results.get(0).getResultMsg());
        // The over-long id reuses PAY_NETWORK_ERROR as its code; only the message tells it apart.
        assertEquals(PayResult.PAY_NETWORK_ERROR, results.get(1).getResultCode());
        assertEquals("pay_product_id_too_long", results.get(1).getResultMsg());
        // No started activity shows that both orders were refused before any cashier screen was
        // launched.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
