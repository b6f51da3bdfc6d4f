package g.channel.union;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.bytedance.ralrino.module.paycore.BenefitsData;
import com.bytedance.ralrino.module.paycore.CashierCouponsItem;
import com.bytedance.ralrino.module.paycore.PayCoreService;
import com.bytedance.ralrino.module.paycore.PayResult;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;
import com.bytedance.ralrino.module.paycore.ui.viewmodel.CashierViewModel;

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

    private static PayRequestParams params(String cpOrderId, String productId, BenefitsData benefits) {
        return new PayRequestParams(cpOrderId, 600, productId, "60 coins", "coins", null, null, "open-1", null, benefits);
    }

    @Test
    public void cashierPreselectsAUsableCouponAndDropsItForTheFullPrice() {
        ArrayList<CashierCouponsItem> coupons = new ArrayList<>();
        coupons.add(new CashierCouponsItem(7L, "1 yuan off", 2, 500L, 100L, "", 0L, 0L, 0L, 0, 1, 600L, 500L, 100L, 500L, 0L, 100L));
        CashierViewModel model = new CashierViewModel(RuntimeEnvironment.getApplication());
        model.setRequestParams(params("cp-1", "coin_60", new BenefitsData(coupons, 600L, 0L)));
        shadowOf(Looper.getMainLooper()).idle();
        CashierViewModel.PriceData price = model.getPriceData().getValue();
        assertTrue(price.isBestCoupons());
        assertEquals("5.0", price.getFinalPrice());
        assertEquals("1.0", price.getCouponsDiscount());

        model.selectCouponIndex(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6.0", model.getPriceData().getValue().getFinalPrice());
    }

    @Test
    public void invalidOrdersAreRefusedBeforeTheCashierWithTheirCodes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<PayResult> results = new ArrayList<>();
        PayCoreService service = new PayCoreService();
        service.payWithPayRequestParams(activity, params("", "coin_60", null), (result, p) -> results.add(result));
        StringBuilder longId = new StringBuilder();
        for (int i = 0; i < 81; i++) longId.append('x');
        service.payWithPayRequestParams(activity, params("cp-2", longId.toString(), null), (result, p) -> results.add(result));

        assertEquals(-1001, results.get(0).getResultCode());
        assertEquals("invalid cp_order_id", results.get(0).getResultMsg());
        assertEquals(PayResult.PAY_NETWORK_ERROR, results.get(1).getResultCode());
        assertEquals("pay_product_id_too_long", results.get(1).getResultMsg());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
