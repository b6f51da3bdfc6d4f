/*
 * Builds analytics events for the order-creation and payment steps and sends them through the core
 * data sender as JSON objects. Each report first adds common account fields from putCommonParams,
 * then adds its own product, order and result fields. Failure fields are added only when the
 * result type is 0. The two pay-result reports also raise a purchase event through the applog
 * helper. reportPayResultWithCoupon picks the selected coupon from the pay request, when there is
 * one, and adds the coupon variant of the report before the plain one.
 */
package g.channel.union;

import com.bytedance.applog.GameReportHelper;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.abtest.api.IABTestService;
import com.bytedance.ugame.module.pay.api.PayConfig;
import com.bytedance.ralrino.module.paycore.CashierCouponsItem;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PayLogReporter {

    /**
     * JSON keys shared by the events. The coupon keys are written only by reportPayResult.
     */
    public static final String FAIL_STATUS = "fail_status";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String LOGIN_TYPE = "login_type";
    public static final String PASSPORT_UID = "passport_uid";
    public static final String SDK_OPEN_ID = "sdk_open_id";
    public static final String PRODUCT_NAME = "product_name";
    public static final String PRODUCT_ID = "product_id";
    public static final String TOTAL_AMOUNT = "total_amount";
    public static final String ORDER_ID = "order_id";
    public static final String PAY_CHANNEL = "pay_channel";
    public static final String FAIL_MSG = "fail_msg";
    public static final String RESULT_TYPE = "result_type";
    public static final String COUPON_ID = "coupon_id";
    public static final String COUPON_NAME = "coupon_name";
    public static final String COUPON_AMOUNT = "coupon_amount";

    public static void reportCreateProductRequest() {
        JSONObject obj = new JSONObject();
        try {
            putCommonParams(obj);

            SdkCoreData.getInstance().sendLog("create_product_request", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * resultType 0 marks a failure and adds fail_status and fail_msg. Any other value logs only
     * the product fields, so errorCode and errorMsg are then ignored.
     */
    public static void reportCreateProductResult(String productId, String productName, int totalAmount, int resultType, int errorCode, String errorMsg) {
        JSONObject obj = new JSONObject();
        try {
            putCommonParams(obj);
            obj.put(PRODUCT_ID, productId);
            obj.put(PRODUCT_NAME, productName);
            obj.put(TOTAL_AMOUNT, totalAmount);
            obj.put(RESULT_TYPE, resultType);
            if (resultType == 0) {
                obj.put(FAIL_STATUS, errorCode);
                obj.put(FAIL_MSG, errorMsg);
            }
            SdkCoreData.getInstance().sendLog("create_product_result", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportPayRequest(String productId, String productName, int totalAmount) {
        JSONObject obj = new JSONObject();
        try {
            putCommonParams(obj);
            obj.put(PRODUCT_ID, productId);
            obj.put(PRODUCT_NAME, productName);
            obj.put(TOTAL_AMOUNT, totalAmount);
            SdkCoreData.getInstance().sendLog("pay_request", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportPayResult(String productId, String productName, int totalAmount, String orderId, String payChannel, int resultType, long couponId, String couponName, long couponAmount, int errorCode, String errorMsg) {
        // The purchase event receives a success flag that is true for any non-zero resultType, and
        // an amount divided by 100 using integer division, so 1999 gives 19.
        GameReportHelper.onEventPurchase("",
                productName,
                productId,
                1,
                payChannel,
                "¥",
                resultType != 0,
                totalAmount / 100);
        JSONObject obj = new JSONObject();
        try {
            putCommonParams(obj);
            obj.put(PRODUCT_ID, productId);
            obj.put(PRODUCT_NAME, productName);
            obj.put(TOTAL_AMOUNT, totalAmount);
            obj.put(ORDER_ID, orderId);
            obj.put(PAY_CHANNEL, payChannel);
            obj.put(RESULT_TYPE, resultType);
            obj.put(COUPON_ID, couponId);
            obj.put(COUPON_NAME, couponName);
            obj.put(COUPON_AMOUNT, couponAmount);
            if (resultType == 0) {
                obj.put(FAIL_STATUS, errorCode);
                obj.put(FAIL_MSG, errorMsg);
            }
            SdkCoreData.getInstance().sendLog("pay_result", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event name and fields as reportPayResult, without the coupon fields.
     */
    public static void reportPayResultSimple(String productId, String productName, int totalAmount, String orderId, String payChannel, int resultType, int errorCode, String errorMsg) {
        GameReportHelper.onEventPurchase("",
                productName,
                productId,
                1,
                payChannel,
                "¥",
                resultType != 0,
                totalAmount / 100);
        JSONObject obj = new JSONObject();
        try {
            putCommonParams(obj);
            obj.put(PRODUCT_ID, productId);
            obj.put(PRODUCT_NAME, productName);
            obj.put(TOTAL_AMOUNT, totalAmount);
            obj.put(ORDER_ID, orderId);
            obj.put(PAY_CHANNEL, payChannel);
            obj.put(RESULT_TYPE, resultType);
            if (resultType == 0) {
                obj.put(FAIL_STATUS, errorCode);
                obj.put(FAIL_MSG, errorMsg);
            }
            SdkCoreData.getInstance().sendLog("pay_result", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportPayResultWithCoupon(String productId, String productName, int totalAmount, String orderId, String payChannel, int resultType, int errorCode, String errorMsg, PayRequestParams payRequestParams) {

        if (payRequestParams != null) {
            // The coupon report is added only when a coupon list exists and the selected index
            // points inside it. With three coupons, index 0 to 2 is used, while -1 or 3 skips it.
            if (payRequestParams.getBenefitsData().getUserCouponsList() != null) {
                final int selectedCouponsIndex = payRequestParams.getSelectedCouponsIndex();
                final ArrayList<CashierCouponsItem> userCouponsList = payRequestParams.getBenefitsData().getUserCouponsList();
                if (selectedCouponsIndex >= 0 && selectedCouponsIndex < userCouponsList.size()) {
                    CashierCouponsItem cashierCouponsItem = userCouponsList.get(selectedCouponsIndex);
                    reportPayResult(productId, productName, totalAmount, orderId, payChannel, resultType,
                            cashierCouponsItem.getId(), cashierCouponsItem.getCouponsName(), cashierCouponsItem.getCouponsAmount(),
                            errorCode, errorMsg);
                }
            }
        }
        // Runs in every case, whether or not the coupon branch ran, so a call with a valid coupon
        // emits two pay_result events and two purchase events.
        reportPayResultSimple(productId, productName, totalAmount, orderId, payChannel, resultType, errorCode, errorMsg);
    }

    /**
     * Declares JSONException so that a failed put stops the calling report, whose catch then drops
     * the event.
     */
    private static void putCommonParams(JSONObject obj) throws JSONException {
        final TTUserInfo currentUser = LoginManager.getInstance().getCurrentUser();
        // account_type is 0 when the configured login way is the string "5" or the current user
        // has user type 1, and 1 in all other cases, including when no user is logged in.
        if ("5".equals(GameSdkConfig.getLoginWay()) || (currentUser != null && currentUser.getUserType() == 1)) {
            obj.put(ACCOUNT_TYPE, 0);
        } else {
            obj.put(ACCOUNT_TYPE, 1);
        }
        // With no current user the configured login way is parsed as an integer. If parsing fails,
        // the exception is swallowed and login_type is left out, while the rest of the fields are
        // still added.
        try {
            if (currentUser != null) {
                obj.put(LOGIN_TYPE, currentUser.getLoginWay());
            } else {
                obj.put(LOGIN_TYPE, Integer.valueOf(GameSdkConfig.getLoginWay()));
            }
        } catch (Exception e) {

        }
        obj.put(PASSPORT_UID, GameSdkConfig.getsUserId());
        obj.put(SDK_OPEN_ID, GameSdkConfig.getUniqueId());

        // Defaults to V2. It becomes V1 only when the A/B service, its pay settings and the inner
        // config are all present and useNewPay is not 1. If any of them is missing, the value
        // stays V2.
        String payment_version = "V2";

        IABTestService iabTestService = ServiceManager.get().getService(IABTestService.class);
        if (iabTestService != null) {
            PayConfig payConfig = iabTestService.getPaySettings();
            if (payConfig != null && payConfig.mPayConfigInner != null) {
                if (payConfig.mPayConfigInner.useNewPay != 1) {
                    payment_version = "V1";
                }
            }
        }

        obj.put("payment_version", payment_version);
    }
}
