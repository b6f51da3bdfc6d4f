package com.android.ttcjpaysdk.ttcjpayactivity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;
import g.channel.union.ActiveInfo;
import g.channel.union.AgreementDetailFragment;
import g.channel.union.BackFragment;
import g.channel.union.BaseTradeActivity;
import g.channel.union.CashierFragment;
import g.channel.union.CashierManager;
import g.channel.union.CashierUtils;
import g.channel.union.CounterResponse;
import g.channel.union.DiscountFragment;
import g.channel.union.EventSubscriber;
import g.channel.union.OrderInfo;
import g.channel.union.PasswordFragment;
import g.channel.union.PayDialog;
import g.channel.union.PayTypeItem;
import g.channel.union.PaymentMethodFragment;
import g.channel.union.PaymentView;
import g.channel.union.ResultFragment;
import g.channel.union.SmsVerificationFragment;
import g.channel.union.StatusFragment;
import g.channel.union.Keep2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout activity that holds the cashier's fragments and dialogs; the inner receivers act on
 * those fragments when their broadcast actions arrive.
 */
@Keep2
public class TTCJPayCheckoutCounterActivity extends BaseTradeActivity implements EventSubscriber, PaymentView {
    private PayTypeItem selectedPayType;
    private CashierFragment cashierFragment;
    private PaymentMethodFragment balanceFragment;
    private PasswordFragment balanceFragment2;
    private StatusFragment quickPayFragment;
    private SmsVerificationFragment cardListFragment;
    private BackFragment balanceFragment3;
    private Fragment currentFragment = null;
    private PwdChangeReceiver pwdChangeReceiver = new PwdChangeReceiver();
    private LiveDetectionReceiver liveDetectionReceiver = new LiveDetectionReceiver();
    private HideFragmentReceiver hideFragmentReceiver = new HideFragmentReceiver();
    private ExecuteDoneReceiver createInterfaceDoneReceiver = new ExecuteDoneReceiver();
    private CardNoUpdateReceiver cardNoUpdateReceiver = new CardNoUpdateReceiver();

    private volatile boolean isLoading;
    private volatile boolean isFinished;
    private volatile boolean isLoaded;
    private volatile boolean hasBalance = false;
    private volatile boolean hasQuickPay = false;
    private volatile boolean hasAddCard = false;
    private volatile boolean inForeground;

    private String appName = "";
    private String bizToken = "";
    private String payMethodType = "allPayment";
    private int selectedIndex = 0;
    private OrderInfo orderInfo;

    private PayDialog payDialog, exitDialog, loadingDialog;
    private long requestEndTime, endTime;
    private String orderNo, extraInfo = "", mobile = "";
    private String merchantId, appId;
    private DiscountFragment discountHelper;
    private ArrayList<String> cardIds;

    private AgreementDetailFragment errorPresenter;
    private ResultFragment resultFragment;

    /**
     * Builds the query string with merchant, app, process and promotion info.
     */
    private String buildPayParams(boolean useDefaultActive, ActiveInfo activeInfo) {
        // Returns an empty string when no counter response is loaded. Each later part is appended
        // only when its source field is present.
        CounterResponse response = CashierManager.counterResponse;
        String params = "";
        if (response != null) {
            if (!TextUtils.isEmpty(CashierManager.counterResponse.merchantInfo.merchant_id)) {
                params = "?merchant_id=" + CashierManager.counterResponse.merchantInfo.merchant_id;
            }
            if (!TextUtils.isEmpty(CashierManager.counterResponse.merchantInfo.appId)) {
                params = params + "&app_id=" + CashierManager.counterResponse.merchantInfo.appId;
            }
            if (CashierManager.counterResponse.processInfo != null) {
                // Flag 10 is Base64.URL_SAFE | Base64.NO_WRAP. The value has no line breaks and
                // uses '-' and '_' instead of '+' and '/'. Padding '=' is kept.
                params = params + "&process_info="
                        + Base64.encodeToString(CashierManager.counterResponse.processInfo.rawData.getBytes(), 10);
            }
            JSONArray discountArray = new JSONArray();
            try {
                if (CashierManager.counterResponse != null && CashierManager.counterResponse.payTypeInfo != null
                        && CashierManager.counterResponse.payTypeInfo.discounts != null) {
                    // Only the first checked discount is sent, because the break ends the scan.
                    // "discount" therefore holds zero or one entry.
                    for (int i = 0; i < CashierManager.counterResponse.payTypeInfo.discounts.size(); i++) {
                        if (CashierManager.counterResponse.payTypeInfo.discounts.get(i).isChecked) {
                            TTCJPayDiscount discount = CashierManager.counterResponse.payTypeInfo.discounts.get(i);
                            JSONObject discountObject = new JSONObject();
                            discountObject.put("merchant_id", discount.merchant_id);
                            discountObject.put("discount_id", discount.discount_id);
                            discountObject.put("discount_amount", discount.discount_amount);
                            discountArray.put(discountObject);
                            break;
                        }
                    }
                }
                JSONArray activeArray = new JSONArray();
                // Campaign precedence: with useDefaultActive, a passed activeInfo wins, otherwise
                // the default is fetched. Without it, the selected pay type's chosen campaign
                // comes first, then its own campaign, else none.
                if (useDefaultActive) {
                    if (activeInfo == null) {
                        activeInfo = CashierUtils.getActiveInfo(null, 3);
                    }
                } else if (getSelectedPayType() != null) {
                    PayTypeItem payTypeItem = getSelectedPayType();
                    if (payTypeItem != null && payTypeItem.selectedActiveInfo != null) {
                        activeInfo = payTypeItem.selectedActiveInfo;
                    } else if (payTypeItem != null && payTypeItem.activeInfo != null) {
                        activeInfo = payTypeItem.activeInfo;
                    } else {
                        activeInfo = null;
                    }
                } else {
                    activeInfo = null;
                }
                // With no campaign, "discount_v2" is still sent as an empty array rather than left
                // out.
                if (activeInfo != null) {
                    JSONObject activeObject = new JSONObject();
                    activeObject.put("campaign_no", activeInfo.campaignNo);
                    activeArray.put(activeObject);
                }
                JSONObject promoObject = new JSONObject();
                promoObject.put("discount", discountArray);
                promoObject.put("discount_v2", activeArray);
                params = params + "&promo_pay_info=" + Base64.encodeToString(promoObject.toString().getBytes(), 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    private void handleServiceResult(Bundle bundle) {
        if (bundle != null) {
            String service = bundle.getString("service");
            String code = bundle.getString("code");
            // Only service "12" with a non-empty code is acted on. A null bundle, another service
            // or an unknown code does nothing.
            if ("12".equals(service) && !TextUtils.isEmpty(code)) {
                switch (code) {
                    case "0":
                        setPayType("quickpay");
                        setStatusWithFlag(-1, 3, true, true);
                        break;
                    // "1" and "2" both set the page type and rebuild the trade order; "2" also
                    // passes "force_quickpay_default". "3" only sets the page type.
                    case "1":
                        setPageType(1);
                        createTradeOrder(null);
                        break;
                    case "2":
                        setPageType(1);
                        createTradeOrder("force_quickpay_default");
                        break;
                    case "3":
                        setPageType(1);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    class PwdChangeReceiver extends BroadcastReceiver {
        private PwdChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked, so any other broadcast delivered here is ignored.
            if ("com.android.ttcjpaysdk.ttcjpayactivity.pwd.change.action".equals(intent.getAction())) {
                // If the password fragment does not exist yet, there is no input to clear and the
                // broadcast has no effect.
                if (balanceFragment2 != null) {
                    balanceFragment2.clearInput();
                }
            }
        }
    }

    class ExecuteDoneReceiver extends BroadcastReceiver {
        private ExecuteDoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action".equals(intent.getAction())) {
                // Loading is dismissed only while the cashier fragment is current. Otherwise the
                // broadcast is dropped.
                if (currentFragment != null &&
                        currentFragment instanceof CashierFragment) {
                    ((CashierFragment) currentFragment).dismissLoading();
                }
            }
        }
    }

    class CardNoUpdateReceiver extends BroadcastReceiver {
        private CardNoUpdateReceiver() {}
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.ttcjpaysdk.ttcjpayactivity.front.cashier.card.no.update.action".equals(intent.getAction())) {
                boolean isSilent = false;
                // When the extra is absent, the card number update is treated as non-silent.
                if (intent.hasExtra("tt_cj_pay_is_switch_silently")) {
                    isSilent = intent.getBooleanExtra("tt_cj_pay_is_switch_silently", false);
                }
                updateCardNo(isSilent);
            }
        }
    }
}
