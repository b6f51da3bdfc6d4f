/*
 * Builds the request objects, parameter maps, HTTP headers, analytics payloads, dialogs and
 * transition animations used by a cashier payment flow. Most methods read shared static state from
 * CashierManager: the singleton's app and merchant ids, observer, channel and extra params and
 * animation map, and the static cashDeskInfo snapshot. That state should be filled before these
 * helpers run, and several of them expect cashDeskInfo's nested objects to be set whenever
 * cashDeskInfo itself is. Each request builder attaches a RiskInfo from buildBaseRequest.
 * Analytics flows through buildAnalyticsParams and reaches the manager's observer, which is
 * skipped when no observer is registered. When the passed Context is a PaymentView, several
 * methods also read the selected method or pay type from it.
 */
package g.channel.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bdcaijing.tfccsdk.Tfcc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members plus one nested interface, so it is used without instances.
 */
@Keep2
public class PayUtils {
    /**
     * Stays null until the first isSpecialErrorCode call, which fills it through initErrorCodes;
     * later calls reuse the same set.
     */
    private static HashSet<String> errorCodes;

    public static final String VISIT_PAGE_EVENT = "cj_pay_visit_page";
    public static final String ERROR_EVENT = "cj_pay_error";

    /**
     * Chooses which app and merchant ids to send and then delegates to buildBaseParams. That
     * method swaps an empty id for the manager's own id, so an empty choice here still ends up as
     * the SDK value.
     */
    public static Map<String, String> buildParams(Context context, String service, String source) {
        String appId;
        String merchantId;
        // SDK-level ids win when both are set; otherwise fall back to the cashier data
        if (!TextUtils.isEmpty(CashierManager.getInstance().getAppId()) && !TextUtils.isEmpty(CashierManager.getInstance().getMerchantId())
                || CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.bankCardInfo == null) {
            appId = CashierManager.getInstance().getAppId();
            merchantId = CashierManager.getInstance().getMerchantId();
        } else {
            // Reached only when at least one SDK id is empty and bankCardInfo exists. Both ids
            // then come from the card info, including one the SDK did have. For example, SDK app
            // id set and merchant id empty gives the card info's app id as well as its merchant
            // id.
            appId = CashierManager.cashDeskInfo.bankCardInfo.appId;
            merchantId = CashierManager.cashDeskInfo.bankCardInfo.merchant_id;
        }
        return buildBaseParams(context, service, source, appId, merchantId);
    }

    /**
     * The trade number is passed as the "source" argument. It stays empty when there is no
     * cashDeskInfo or no tradeNo, and buildBaseParams then leaves the source key out.
     */
    public static Map<String, String> getRequestParams(Context context, String service) {
        String tradNo = "";
        if (CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.tradeNo)) {
            tradNo = CashierManager.cashDeskInfo.tradeNo;
        }
        return buildParams(context, service, tradNo);
    }

    /**
     * Returns a fresh map on each call. The device-info header packs app name, app version, API
     * level string, OS version and model into semicolon-separated key=value pairs.
     */
    public static Map<String, String> getHeaders(Context context, String referer) {
        Map<String, String> headers = new HashMap<>();
        headers.put("TTCJ-Pay-Channel", "1.2");
        headers.put("TTCJ-Pay-DeviceInfo", "app_name=" + AppUtils.getAppName(context) + ";app_version=" + AppUtils.getAppVersionName(context) + ";sdk_version="
                + Build.VERSION.SDK + ";os=android" + ";os_version=" + Build.VERSION.RELEASE + ";device=" + Build.MODEL);

        String env = CashierManager.getInstance().getTtEnv();
        // The environment header and the Referer header are added only when non-empty, so callers
        // can pass null to omit them.
        if (!TextUtils.isEmpty(env)) {
            headers.put("X-TT-ENV", env);
        }

        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }

        return headers;
    }

    /**
     * Returns null without cashDeskInfo or a pay type. Otherwise it expects bankCardInfo and
     * securityInfo to be set. The risk info is built with buildUid false, so a PaymentView context
     * supplies its uid type and has its auth url reset.
     */
    public static TokenRequest createRequest(Context context, String payType) {
        if (CashierManager.cashDeskInfo == null || TextUtils.isEmpty(payType)) {
            return null;
        }

        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.merchant_id = CashierManager.cashDeskInfo.bankCardInfo.merchant_id;
        tokenRequest.appId = CashierManager.cashDeskInfo.bankCardInfo.appId;
        tokenRequest.riskInfo = buildBaseRequest(context, false);
        tokenRequest.version = "1.0";
        tokenRequest.processInfo = CashierManager.cashDeskInfo.processInfo;
        tokenRequest.payType = payType;
        tokenRequest.uid = CashierManager.cashDeskInfo.securityInfo.uid;

        return tokenRequest;
    }

    /**
     * Returns null for a null result. amount and payAmount both start at the trade amount, and
     * payAmount is then lowered by at most one checked coupon and at most one selected activity.
     * For example, trade amount 1000, a checked coupon of 100 and a selected limitInfo of 50 give
     * payAmount 850 while amount stays 1000.
     */
    public static PayRequest createPayRequest(Context context, CashierResult cashierResult, PaymentMethodInfo paymentParams) {
        if (cashierResult == null) {
            return null;
        }

        PayRequest payRequest = new PayRequest();

        // Requires riskInfo and bankCardInfo on the result; nothing here checks them.
        payRequest.tradeNo = cashierResult.riskInfo.tradeNo;
        payRequest.amount = cashierResult.riskInfo.tradeAmount;
        payRequest.payAmount = cashierResult.riskInfo.tradeAmount;
        payRequest.merchant_id = cashierResult.bankCardInfo.merchant_id;

        String payType = "";

        // With no payment params, payType stays empty. The payType field then keeps its default,
        // and none of the branches below match.
        if (paymentParams != null) {
            payType = paymentParams.paymentType;
        }

        if (!TextUtils.isEmpty(payType)) {
            payRequest.payType = payType;
        }

        payRequest.processInfo = cashierResult.processInfo;

        // The wx branch defaults appType to "APP" and replaces it only with a non-empty appType
        // from the wx pay params; account and name are blank strings.
        if ("wx".equals(payType)) {
            payRequest.appType = "APP";
            if (cashierResult != null
                    && cashierResult.payChannels != null
                    && cashierResult.payChannels.wxPay != null
                    && cashierResult.payChannels.wxPay.payParams != null
                    && !TextUtils.isEmpty(cashierResult.payChannels.wxPay.payParams.appType)) {
                payRequest.appType = cashierResult.payChannels.wxPay.payParams.appType;
            }

            payRequest.accountInfo = new AccountInfo();
            payRequest.accountInfo.accountType = payType;
            payRequest.accountInfo.account = "";
            payRequest.accountInfo.accountName = "";
        } else if ("alipay".equals(payType) || "alipay".equals(payType)) {
            payRequest.appType = "ALI_APP";
            payRequest.accountInfo = new AccountInfo();
            payRequest.accountInfo.accountType = payType;
            payRequest.accountInfo.account = cashierResult.payChannels.aliPay.account;
            payRequest.accountInfo.accountName = cashierResult.payChannels.aliPay.accountName;

        } else if ("balance".equals(payType)) {
            // balance payments carry no extra account or card data
        } else if ("quickpay".equals(payType) || "quickwithdraw".equals(payType) || "quickpay".equals(payType)) {
            // The card pay types copy paymentParams.tradeNo into cardNo as is, while
            // createBankCardRequest runs the same field through signRequest first.
            payRequest.cardItem = new CardItem();
            if (paymentParams != null) {
                payRequest.cardItem.cardNo = paymentParams.tradeNo;
            }
        }

        if (cashierResult != null
                && cashierResult.discountInfo != null
                && cashierResult.discountInfo.discounts != null) {
            // Only the first checked discount is applied; the break stops the scan even if more
            // entries are checked.
            for (int i = 0; i < cashierResult.discountInfo.discounts.size(); i++) {
                if (cashierResult.discountInfo.discounts.get(i).isChecked) {
                    payRequest.couponList.add(cashierResult.discountInfo.discounts.get(i));

                    payRequest.payAmount -= cashierResult.discountInfo.discounts.get(i).discount_amount;
                    break;
                }
            }
        }

        // limitInfo takes precedence over extraLimit. At most one of them is added to activityList
        // and subtracted from payAmount.
        if (context != null && context instanceof PaymentView) {
            PaymentView paymentView = (PaymentView) context;
            PaymentMethodInfo nextPaymentParams = paymentView.getSelectedMethod();

            if (nextPaymentParams != null && nextPaymentParams.limitInfo != null) {
                payRequest.activityList.add(nextPaymentParams.limitInfo);

                payRequest.payAmount -= nextPaymentParams.limitInfo.discountAmount;

            } else if (nextPaymentParams != null && nextPaymentParams.extraLimit != null) {
                payRequest.activityList.add(nextPaymentParams.extraLimit);

                payRequest.payAmount -= nextPaymentParams.extraLimit.discountAmount;
            }
        }

        // Built last. For a PaymentView context this clears the view's auth url as a side effect.
        payRequest.riskInfo = buildBaseRequest(context, false);

        return payRequest;
    }

    /**
     * Returns null when any of these holds: no cashDeskInfo, an empty verify code, missing payment
     * params or tradeNo, or signRequest yielding nothing. A toast is shown only in that last case,
     * and only when a context is given.
     */
    public static CardBindRequest createBankCardRequest(Context context, String verifyCode, PaymentMethodInfo paymentParams) {
        if (CashierManager.cashDeskInfo == null) {
            return null;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            return null;
        }

        if (paymentParams == null || TextUtils.isEmpty(paymentParams.tradeNo)) {
            return null;
        }

        CardBindRequest cardBindRequest = new CardBindRequest();

        cardBindRequest.merchant_id = CashierManager.cashDeskInfo.bankCardInfo.merchant_id;
        cardBindRequest.sms = verifyCode;

        cardBindRequest.cardItem = new CardItem();
        // signRequest hashes, encodes and transforms the value, so the card number is never placed
        // in the request in its raw form.
        String result = signRequest(paymentParams.tradeNo);

        if (!TextUtils.isEmpty(result)) {
            cardBindRequest.cardItem.cardNo = result;
        } else {
            if (context != null) {
                UiUtils.showToast(context, context.getResources().getString(R.string.tt_cj_pay_network_exception), 0);
            }
            return null;
        }

        cardBindRequest.processInfo = CashierManager.cashDeskInfo.processInfo;
        cardBindRequest.riskInfo = buildBaseRequest(context, false);

        cardBindRequest.secureRequestParams = new SecureRequestParams();
        // The field list names the JSON path card_item.card_no, which is the one value this method
        // fills through signRequest.
        cardBindRequest.secureRequestParams.version = 1;
        cardBindRequest.secureRequestParams.primaryType = 2;
        cardBindRequest.secureRequestParams.secondaryType = 1;
        cardBindRequest.secureRequestParams.fieldNames.add("card_item.card_no");

        return cardBindRequest;
    }

    /**
     * Scans campaigns in list order and returns the first one whose type equals the requested
     * type. Types 1 and 3 match on type alone. Types 2 and 4 also need a bankCard with equal
     * frontBankCode and cardType. For example, type 2 with a null bankCard always gives null. Any
     * other type value never matches.
     */
    public static ActiveInfo findCampaign(CardInfo bankCard, int campaignType) {
        // Expects discountInfo and its campaigns list to exist whenever cashDeskInfo does.
        if (CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.discountInfo.campaigns.size() == 0) {
            return null;
        }

        for (int i = 0; i < CashierManager.cashDeskInfo.discountInfo.campaigns.size(); i++) {
            ActiveInfo activeInfo = CashierManager.cashDeskInfo.discountInfo.campaigns.get(i);

            if (activeInfo.campaignType == 3 && campaignType == 3) {
                return activeInfo;
            }

            if (activeInfo.campaignType == 2 && campaignType == 2 && bankCard != null
                    && activeInfo.frontBankCode.equals(bankCard.frontBankCode)
                    && activeInfo.cardType.equals(bankCard.cardType)) {
                return activeInfo;
            }

            if (activeInfo.campaignType == 1 && campaignType == 1) {
                return activeInfo;
            }

            if (activeInfo.campaignType == 4 && campaignType == 4 && bankCard != null
                    && activeInfo.frontBankCode.equals(bankCard.frontBankCode)
                    && activeInfo.cardType.equals(bankCard.cardType)) {
                return activeInfo;
            }
        }

        return null;
    }

    /**
     * Both parameters are ignored; the returned Loading does nothing on show or hide, for callers
     * that need a non-null handle.
     */
    public static AppUtils.Loading createEmptyLoading(boolean visible, Activity activity) {
        return new AppUtils.Loading() {
            @Override
            public void show() {

            }

            @Override
            public void hide() {

            }
        };
    }

    public static PayDialog showCommonDialog(Activity activity, String title, String subTitle, String leftButton,
                                             String rightButton, String singleButton, View.OnClickListener leftListener, View.OnClickListener rightListener,
                                             View.OnClickListener singleListener, int width, int height, int leftTextColor,
                                             boolean leftBold, int rightTextColor, boolean rightBold, int singleTextColor,
                                             boolean singleBold, int dialogTheme) {
        // Passes -1 as the subtitle color, which buildCommonDialog treats as "keep the layout's
        // color".
        return showCommonDialog(activity, title, subTitle, leftButton, rightButton, singleButton,
                leftListener, rightListener, singleListener, width, height, leftTextColor,
                leftBold, rightTextColor, rightBold, singleTextColor, singleBold, dialogTheme, -1);
    }

    public static PayDialog showCommonDialog(Activity activity, String title, String subTitle, String leftButton,
                                             String rightButton, String singleButton,
                                             View.OnClickListener leftListener,
                                             View.OnClickListener rightListener,
                                             View.OnClickListener singleListener, int width,
                                             int height, int leftTextColor, boolean leftBold,
                                             int rightTextColor, boolean rightBold,
                                             int singleTextColor, boolean singleBold, int dialogTheme, int subTitleColor) {
        // Delegates with non-bold title and subtitle.
        return buildCommonDialog(activity, title, subTitle, leftButton, rightButton, singleButton,
                leftListener, rightListener, singleListener, width, height, leftTextColor,
                leftBold, rightTextColor, rightBold, singleTextColor, singleBold, dialogTheme,
                subTitleColor, false, false);
    }

    /**
     * Inflates the common layout, wraps it in a cancelable PayDialog and fills each text view. It
     * returns the dialog without showing it, so the caller decides when to display it. Each text
     * element is hidden when its string is empty, and the bold flags pick the typeface.
     */
    public static PayDialog buildCommonDialog(Activity activity, String title, String subTitle,
                                              String leftButton, String rightButton,
                                              String singleButton, View.OnClickListener leftListener,
                                              View.OnClickListener rightListener,
                                              View.OnClickListener singleListener,
                                              int width, int height, int leftTextColor, boolean leftBold,
                                              int rightTextColor, boolean rightBold,
                                              int singleTextColor, boolean singleBold, int dialogTheme, int subTitleColor, boolean titleBold, boolean subTitleBold) {
        final View view = activity.getLayoutInflater().inflate(R.layout.tt_cj_pay_view_common_dialog_layout, null);

        PayDialog dialog = new PayDialog.Builder(activity, dialogTheme).
                setContentView2(view)
                .setCancelable2(true)
                .setCanceledOnTouchOutside2(false)
                .setOnCancelListener2(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                })
                .create();

        // Width is in dp, and height only gates the resize, because the applied height is always
        // wrap_content. For example, width 280 and height 1 give a 280dp-wide, content-high view,
        // while height 0 leaves the layout's size untouched.
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = UiUtils.dpToPx(activity, width);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            view.setLayoutParams(layoutParams);
        }

        TextView titleView = (TextView) view.findViewById(R.id.tt_cj_pay_common_dialog_title_view);
        TextView subTitleView = (TextView) view.findViewById(R.id.tt_cj_pay_common_dialog_sub_title_view);
        TextView confirmButton = (TextView) view.findViewById(R.id.tt_cj_pay_common_dialog_confirm_btn_view);
        TextView cancelButton = (TextView) view.findViewById(R.id.tt_cj_pay_common_dialog_cancel_btn_view);
        TextView singleButtonView = (TextView) view.findViewById(R.id.tt_cj_pay_common_dialog_single_btn_view);
        View verticleDivider = view.findViewById(R.id.tt_cj_pay_common_dialog_vertical_divider);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            if (titleBold) {
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            if (subTitleBold) {
                subTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                subTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            subTitleView.setVisibility(View.VISIBLE);
            // The -1 sentinel keeps the layout color. A color int equal to -1, which is opaque
            // white, therefore cannot be applied through this parameter.
            if (subTitleColor != -1) {
                subTitleView.setTextColor(subTitleColor);
            }
        } else {
            subTitleView.setVisibility(View.GONE);
        }

        // The right-hand text drives the confirm view and the left-hand text drives the cancel
        // view; their listeners are wired the same way below.
        if (!TextUtils.isEmpty(rightButton)) {
            confirmButton.setText(rightButton);
            if (rightBold) {
                confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            confirmButton.setTextColor(rightTextColor);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(leftButton)) {
            cancelButton.setText(leftButton);
            if (leftBold) {
                cancelButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                cancelButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            cancelButton.setTextColor(leftTextColor);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // A single button hides the vertical divider. Without one the divider shows. The left and
        // right buttons are controlled separately and may appear next to it.
        if (!TextUtils.isEmpty(singleButton)) {
            singleButtonView.setText(singleButton);
            if (singleBold) {
                singleButtonView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                singleButtonView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            singleButtonView.setTextColor(singleTextColor);
            verticleDivider.setVisibility(View.GONE);
            singleButtonView.setVisibility(View.VISIBLE);
        } else {
            verticleDivider.setVisibility(View.VISIBLE);
            singleButtonView.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(rightListener);
        cancelButton.setOnClickListener(leftListener);
        singleButtonView.setOnClickListener(singleListener);
        // Outside-touch cancel is disabled again on the created dialog, on top of the builder
        // setting.
        dialog.setCanceledOnTouchOutside(false);
        // Every back event with repeat count 0 is consumed, including the first press and its
        // release. Back therefore never cancels the dialog even though it is cancelable, and only
        // held-key repeats reach the default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }

                return false;
            }
        });

        return dialog;
    }

    /** The union pass page to bind a card on, or null. */
    public static String getPayToken(SecurityInfo.PassParamsInfo passParams) {
        // Returns the redirect url, with an empty string turned into null.
        return passParams == null || TextUtils.isEmpty(passParams.redirectUrl) ? null : passParams.redirectUrl;
    }

    /**
     * Returns the token only when the token info, its extraParam and a non-empty token are all
     * present; otherwise null.
     */
    public static String getPayToken(PayTokenInfo payToken) {
        if (payToken != null && payToken.extraParam != null && !TextUtils.isEmpty(payToken.extraParam.token)) {
            return payToken.extraParam.token;
        }

        return null;
    }

    /**
     * service and source are omitted when empty. app_id and merchant_id always appear and fall
     * back to the manager's ids when the given ones are empty, so their values can be whatever the
     * manager returns, null included. version is added only with a non-null context.
     */
    public static Map<String, String> buildBaseParams(Context context, String service,
                                                      String source, String appId, String merchantId) {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(service)) {
            params.put("service", service);
        }

        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }

        if (!TextUtils.isEmpty(appId)) {
            params.put("app_id", appId);
        } else {
            params.put("app_id", CashierManager.getInstance().getAppId());
        }

        if(!TextUtils.isEmpty(merchantId)) {
            params.put("merchant_id", merchantId);
        } else {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
        }

        params.put("app", AppUtils.getAppName(context));
        params.put("os_name", "Android" + Build.VERSION.RELEASE);
        params.put("app_platform", "native");
        params.put("params_for_special", "caijing_pay_casher");

        if (context != null) {
            params.put("version" ,"CJPay-" +  CashierManager.getVersionName2());
        }

        return params;
    }

    /**
     * Builds the cookie-upload event in full and only then checks for an observer; without one
     * nothing is sent. A null or empty name or value is stored as an empty string. The name goes
     * under cookies_upload_url.
     */
    private static void uploadCookies(String name, String value, String paymentProcessMethod) {
        Map<String, String> params = new HashMap<>();

        if (CashierManager.getInstance().getApplicationContext() != null) {
            params.put("source", AppUtils.getAppName(CashierManager.getInstance().getApplicationContext()));
            params.put("version", "CJPay-" +  CashierManager.getVersionName2());
        }

        if (System.currentTimeMillis() > 0) {
            // Uses the current wall-clock time in milliseconds as a decimal string.
            params.put("cookies_upload_time", String.valueOf(System.currentTimeMillis()));
        }

        params.put("device_info", Build.MODEL);
        params.put("os_type", "Android");

        if (!TextUtils.isEmpty(paymentProcessMethod)) {
            params.put("cookies_upload_to", paymentProcessMethod);
        }

        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        params.put("cookies_upload_url", name);

        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        params.put("cookies_upload_value", value);
        params.put("params_for_special", "caijing_pay_casher");

        if (CashierManager.getInstance().getObserver() == null) {
            return;
        }

        CashierManager.getInstance().getObserver().onEvent("wallet_cashier_pay_cookies_upload", params);
    }

    /**
     * Builds one event object from the given fields plus ids from cashDeskInfo. Any exception
     * makes it return null. This includes a missing securityInfo, bankCardInfo or riskInfo while
     * cashDeskInfo is set, so callers must handle a null result.
     */
    public static JSONObject buildEventLog(Context context, String eventName, String eventType, long eventTime, String eventId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_name", eventName);
            jsonObject.put("event_type", eventType);
            jsonObject.put("event_time", eventTime);
            jsonObject.put("event_id", eventId);

            if (CashierManager.cashDeskInfo != null) {
                if (!TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.uid)) {
                    jsonObject.put("uid", CashierManager.cashDeskInfo.securityInfo.uid);
                }

                if (!TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.mid)) {
                    jsonObject.put("mid", CashierManager.cashDeskInfo.securityInfo.mid);
                }

                if (!TextUtils.isEmpty(CashierManager.cashDeskInfo.bankCardInfo.merchant_id)) {
                    jsonObject.put("merchant_id", CashierManager.cashDeskInfo.bankCardInfo.merchant_id);
                }

                if (!TextUtils.isEmpty(CashierManager.cashDeskInfo.bankCardInfo.appId)) {
                    jsonObject.put("app_id", CashierManager.cashDeskInfo.bankCardInfo.appId);
                }

                if (!TextUtils.isEmpty(CashierManager.cashDeskInfo.riskInfo.tradeNo)) {
                    jsonObject.put("trade_no", CashierManager.cashDeskInfo.riskInfo.tradeNo);
                }
            }

            jsonObject.put("os_name", "android");

            // Device id and sdk_version are added only with a non-null context; aid is added only
            // when non-empty.
            if (context != null) {
                jsonObject.put("device_id", CashierManager.getInstance().getDid());
                jsonObject.put("sdk_version" ,"CJPay-" + CashierManager.getVersionName2());
            }

            if (!TextUtils.isEmpty(CashierManager.getInstance().getAid())) {
                jsonObject.put("aid", CashierManager.getInstance().getAid());
            }

            return jsonObject;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Applies the manager's add-in and remove-out animation ids only when both keys are present,
     * and otherwise uses the built-in pair.
     */
    @SuppressLint("ResourceType")
    public static void setFragmentAddAnimation(FragmentTransaction transaction) {
        if (transaction == null) {
            return;
        }

        if (CashierManager.getInstance().getAnimationResources() == null) {
            transaction.setCustomAnimations(R.anim.tt_cj_pay_fragment_add_in_animation,
                    R.anim.tt_cj_pay_fragment_remove_out_animation);
        } else {
            Map<String, Integer> result = CashierManager.getInstance().getAnimationResources();

            if (!(result.containsKey("TTCJPayKeyFragmentAddInAnimationResource") &&
                    result.containsKey("TTCJPayKeyFragmentRemoveOutAnimationResource"))) {
                transaction.setCustomAnimations(R.anim.tt_cj_pay_fragment_add_in_animation,
                        R.anim.tt_cj_pay_fragment_remove_out_animation);

                return;
            }

            try {
                // A null value under either key fails when it is unboxed to int. The catch then
                // falls back to the built-in animations.
                transaction.setCustomAnimations(result.get("TTCJPayKeyFragmentAddInAnimationResource"),
                        result.get("TTCJPayKeyFragmentRemoveOutAnimationResource"));
            } catch (Exception e) {
                transaction.setCustomAnimations(R.anim.tt_cj_pay_fragment_add_in_animation,
                        R.anim.tt_cj_pay_fragment_remove_out_animation);
            }

        }
    }

    /**
     * eventName is the event name handed to the observer; result goes into "result". Nothing is
     * sent when context is null, eventName is empty, either time is not positive, or no observer is
     * set. For example, begin 1000 and end 1250 give request_time "250"; if end is not after
     * begin, the key is omitted.
     */
    public static void reportEvent(Context context, long beginTime, long endTime, String result, String eventName) {
        if (context == null || TextUtils.isEmpty(eventName) || beginTime <= 0 || endTime <= 0) {
            return;
        }

        // Starts from buildAnalyticsParams, so each event carries the cashier's ids, amount and
        // type. The result key is written even when result is null.
        Map<String, String> params = PayUtils.buildAnalyticsParams(context);

        long requestTime = endTime - beginTime;

        if (requestTime > 0) {
            params.put("request_time", String.valueOf(requestTime));
        }

        params.put("result", result);

        if (CashierManager.getInstance().getObserver() == null) {
            return;
        }

        CashierManager.getInstance().getObserver().onEvent(eventName, params);
    }

    /**
     * Writes the first checked coupon's amount and id. It then adds campaign data from either the
     * shared-page campaign or the PaymentView's selected method. For example, the flag set and a
     * type-3 campaign with discountAmount 30 give activity_info holding campaign_no and
     * campaign_type 3, and campaign_amount "30", with no bank key.
     */
    public static void addActivityInfo(Context context, Map<String, String> params, boolean needUseSharePagePayMethod) {
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.discountInfo != null &&
                CashierManager.cashDeskInfo.discountInfo.discounts != null) {
            for (int i = 0; i < CashierManager.cashDeskInfo.discountInfo.discounts.size(); i++) {
                if (CashierManager.cashDeskInfo.discountInfo.discounts.get(i).isChecked) {
                    params.put("coupon_amount", String.valueOf(CashierManager.cashDeskInfo.discountInfo.discounts.get(i).discount_amount));
                    params.put("coupon_no", CashierManager.cashDeskInfo.discountInfo.discounts.get(i).discount_id);
                    break;
                }
            }
        }

        ActiveInfo activeInfo = null;
        JSONObject activeInfoJson = new JSONObject();

        // With the flag set, only the type-3 campaign from cashDeskInfo is used, and the selected
        // method is not consulted.
        if (needUseSharePagePayMethod) {
            activeInfo = PayUtils.findCampaign(null, 3);

        } else if (context != null && context instanceof PaymentView) {
            PaymentView paymentView = (PaymentView) context;
            PaymentMethodInfo nextPaymentParams = paymentView.getSelectedMethod();

            if (nextPaymentParams != null && nextPaymentParams.limitInfo != null) {
                activeInfo = nextPaymentParams.limitInfo;

                try {
                    activeInfoJson.put("bank", nextPaymentParams.title);

                    // card_type is written from cardType, but only when channelInfo is present;
                    // bank is always the method's title.
                    if (nextPaymentParams.channelInfo != null) {
                        activeInfoJson.put("card_type", nextPaymentParams.cardType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (nextPaymentParams != null && nextPaymentParams.extraLimit != null) {
                activeInfo = nextPaymentParams.extraLimit;

                try {
                    activeInfoJson.put("bank", nextPaymentParams.title);

                    if (nextPaymentParams.channelInfo != null) {
                        activeInfoJson.put("card_type", nextPaymentParams.cardType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Nothing about campaigns is written when no campaign was found; the coupon keys above may
        // still be present.
        if (activeInfo != null) {
            try {
                activeInfoJson.put("campaign_no", activeInfo.campaignNo);
                activeInfoJson.put("campaign_type", activeInfo.campaignType);
                params.put("activity_info", activeInfoJson.toString());
                params.put("campaign_amount", String.valueOf(activeInfo.discountAmount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the raw response string only when all of these hold: there is no top-level
     * error_code, a response object is present, its code is "CD0000" and the context is a
     * PaymentView. jsonObject must be non-null.
     */
    public static void handleResponse(Context context, JSONObject jsonObject, String response) {
        if (context == null) return;

        if (jsonObject.has("error_code")) {
            return;
        }

        if (jsonObject.has("response")) {
            JSONObject jsonResponse = jsonObject.optJSONObject("response");
            if (jsonResponse == null) return;

            if ("CD0000".equals(jsonResponse.optString("code"))) {
                if (context instanceof PaymentView) {
                    WithdrawPrefs.putString2("tt_cj_pay_aggregate_payment_pre_selected_payment", response);
                }
            }
        }
    }

    public static String buildGatewayUrl(boolean appendLogId, String uri) {
        // With appendLogId the base url already ends in "?tp_log_id=…", so uri is joined with "&",
        // otherwise with "?". For example, false and "a=1" give ".../gateway-u?a=1".
        return getGatewayUrl(appendLogId).concat(appendLogId ? "&" : "?").concat(uri);
    }

    /**
     * Sends three local broadcasts. They reach only receivers registered for these actions through
     * LocalBroadcastManager in the same process.
     */
    public static void finishAllPages(Context context) {
        if (context == null) return;

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.android.ttcjpaysdk.ttcjpaywebview.finish.all.h5.activity.action"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.android.ttcjpaysdk.ttcjpaybase.finish.all.single.fragment..activity.action"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.android.ttcjpaysdk.bind.card.all.page.finish.action"));
    }

    /**
     * The mode comes from getScreenOrientation. Mode 0 is always portrait. Modes 1, -1 and 3 use the
     * configuration's orientation, or the screen size when no configuration is passed. Any other
     * mode asks OrientationManager, where orientation 1 or a missing manager means portrait.
     */
    public static boolean isLandscape(Configuration configuration, Context context) {
        if (context == null) {
            return false;
        }

        if (CashierManager.getInstance().getScreenOrientation() == 0) {
            return false;
        } else if (CashierManager.getInstance().getScreenOrientation() == 1 || CashierManager.getInstance().getScreenOrientation() == -1) {
            if (configuration == null) {
                // Without a configuration this returns true exactly when the screen height exceeds
                // the width; equal sizes give false.
                if (UiUtils.getScreenHeight(context) > UiUtils.getScreenWidth(context)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return false;
                } else {
                    return true;
                }
            }
        } else if (CashierManager.getInstance().getScreenOrientation() != 3) {
            // A missing OrientationManager or orientation 1 gives false here.
            if (OrientationManager.getInstance() != null && OrientationManager.getInstance().getOrientation() != 1) {
                // only orientations 0 and 8 count as landscape
                if (OrientationManager.getInstance().getOrientation() == 9
                        || (OrientationManager.getInstance().getOrientation() != 0
                        && OrientationManager.getInstance().getOrientation() != 8)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            // Same rule as modes 1 and -1: screen size without a configuration, otherwise anything
            // but portrait counts as landscape.
            if (configuration == null) {
                if (UiUtils.getScreenHeight(context) > UiUtils.getScreenWidth(context)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    @SuppressLint("ResourceType")
    public static void setFragmentShowAnimation(FragmentTransaction transaction) {
        if (transaction == null) {
            return;
        }

        if (CashierManager.getInstance() == null || CashierManager.getInstance().getAnimationResources() == null) {
            transaction.setCustomAnimations(R.anim.tt_cj_pay_fragment_show_in_animation,
                    R.anim.tt_cj_pay_fragment_hide_out_animation);
        } else {
            Map<String, Integer> result = CashierManager.getInstance().getAnimationResources();

            if (!(result.containsKey("TTCJPayKeyFragmentShowInAnimationResource") &&
                    result.containsKey("TTCJPayKeyFragmentHideOutAnimationResource"))) {
                transaction.setCustomAnimations(R.anim.tt_cj_pay_fragment_show_in_animation,
                        R.anim.tt_cj_pay_fragment_hide_out_animation);

                return;
            }

            try {
                transaction.setCustomAnimations(result.get("TTCJPayKeyFragmentShowInAnimationResource"),
                        result.get("TTCJPayKeyFragmentHideOutAnimationResource"));
            } catch (Exception e) {
                transaction.setCustomAnimations(R.anim.tt_cj_pay_fragment_show_in_animation,
                        R.anim.tt_cj_pay_fragment_hide_out_animation);
            }

        }
    }

    /**
     * overridePendingTransition takes effect only when called right after startActivity or finish.
     * Like the fragment helpers, it needs both custom keys and falls back to the built-in pair on
     * any failure.
     */
    public static void setActivityAddAnimation(Activity activity) {
        if (activity == null) {
            return;
        }

        if (CashierManager.getInstance().getAnimationResources() == null) {
            activity.overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation,
                    R.anim.tt_cj_pay_activity_remove_out_animation);
        } else {
            Map<String, Integer> result = CashierManager.getInstance().getAnimationResources();

            if (!(result.containsKey("TTCJPayKeyActivityAddInAnimationResource") &&
                    result.containsKey("TTCJPayKeyActivityRemoveOutAnimationResource"))) {
                activity.overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation,
                        R.anim.tt_cj_pay_activity_remove_out_animation);

                return;
            }

            try {
                activity.overridePendingTransition(result.get("TTCJPayKeyActivityAddInAnimationResource"),
                        result.get("TTCJPayKeyActivityRemoveOutAnimationResource"));
            } catch (Exception e) {
                activity.overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation,
                        R.anim.tt_cj_pay_activity_remove_out_animation);
            }

        }
    }

    /**
     * Fade variant of setActivityAddAnimation, keyed by the fade-in and fade-out entries.
     */
    public static void setActivityFadeAnimation(Activity activity) {
        if (activity == null) {
            return;
        }

        if (CashierManager.getInstance().getAnimationResources() == null) {
            activity.overridePendingTransition(R.anim.tt_cj_pay_activity_fade_in_animation,
                    R.anim.tt_cj_pay_activity_fade_out_animation);
        } else {
            Map<String, Integer> result = CashierManager.getInstance().getAnimationResources();

            if (!(result.containsKey("TTCJPayKeyActivityFadeInAnimationResource") &&
                    result.containsKey("TTCJPayKeyActivityFadeOutAnimationResource"))) {
                activity.overridePendingTransition(R.anim.tt_cj_pay_activity_fade_in_animation,
                        R.anim.tt_cj_pay_activity_fade_out_animation);

                return;
            }

            try {
                activity.overridePendingTransition(result.get("TTCJPayKeyActivityFadeInAnimationResource"),
                        result.get("TTCJPayKeyActivityFadeOutAnimationResource"));
            } catch (Exception e) {
                activity.overridePendingTransition(R.anim.tt_cj_pay_activity_fade_in_animation,
                        R.anim.tt_cj_pay_activity_fade_out_animation);
            }

        }
    }

    /**
     * Extra params are copied last, so a key named devinfo or Cookie there replaces the computed
     * value. The cookie upload runs only when both url and method are non-empty. Note that method
     * becomes the upload target and the cookie string becomes the uploaded value.
     */
    public static Map<String, String> buildHeaderParams(String url, String method) {
        Map<String, String> params = new HashMap<>();
        params.put("devinfo", getDeviceInfo());
        params.put("Cookie", getCookies());

        if (!(TextUtils.isEmpty(url) || TextUtils.isEmpty(method))) {
            // getCookies is called again here and rebuilds the string from the channel params.
            // uploadCookies sends only when an observer is registered.
            uploadCookies(url, getCookies(), method);
        }

        if (CashierManager.getInstance().getExtraParams() != null) {
            for (Map.Entry<String, String> entry : CashierManager.getInstance().getExtraParams().entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        return params;
    }

    /**
     * Builds the gateway url and, on request, a tp_log_id made of merchant_id, timestamp, trade_no
     * and out_order_no joined by "_". A missing part leaves an empty slot. For example, merchant
     * "m1", no timestamp, trade "t9" and no out_order_no give "m1__t9_". Without order params the
     * id is empty.
     */
    public static String getGatewayUrl(boolean appendLogId) {
        String baseUrl = CashierManager.getInstance().getBaseUrl();
        String logId = "";

        if (CashierManager.getInstance().getOrderParams() != null && CashierManager.getInstance().getOrderParams() != null) {
            Map<String, String> params = CashierManager.getInstance().getOrderParams();

            if (params != null) {
                if (params.containsKey("merchant_id") && !TextUtils.isEmpty(params.get("merchant_id"))) {
                    logId = logId + params.get("merchant_id") + "_";
                } else {
                    logId = logId + "_";
                }

                if (params.containsKey("timestamp") && !TextUtils.isEmpty(params.get("timestamp"))) {
                    logId = logId + params.get("timestamp") + "_";
                } else {
                    logId = logId + "_";
                }

                if (params.containsKey("trade_no") && !TextUtils.isEmpty(params.get("trade_no"))) {
                    logId =  logId + params.get("trade_no") + "_";
                } else {
                    logId = logId + "_";
                }

                if (params.containsKey("out_order_no") && !TextUtils.isEmpty(params.get("out_order_no"))) {
                    logId = logId + params.get("out_order_no");
                }
            }
        }

        String gatewayUrl;

        // A non-empty base url always wins; otherwise getServerType 0 picks the test host.
        if (!TextUtils.isEmpty(baseUrl)) {
            gatewayUrl = baseUrl + "/gateway-u";

        } else if (CashierManager.getInstance().getServerType() == 0) {
            gatewayUrl = "https://pay-test.example/gateway-u";

        } else {
            gatewayUrl = "https://pay.example/gateway-u";
        }

        if (appendLogId) {
            return gatewayUrl + "?tp_log_id=" + logId;
        } else {
            return gatewayUrl;
        }
    }

    /**
     * Assumes cashierInfo, riskInfo, securityInfo, payChannels.quickPayInfo and discountInfo are
     * set whenever cashDeskInfo is. cashier_type is left out for display types outside 0–4, for
     * mode 2 with an orientation other than 0, 1 or 8, and for mode 3 without a context. The mode
     * comes from getScreenOrientation, as in isLandscape.
     */
    public static Map<String, String> buildAnalyticsParams(Context context) {
        Map<String, String> params = new HashMap<>();

        String method = "";

        // The method field is the PaymentView's pay type, or empty for any other context.
        if (context != null && context instanceof PaymentView) {
            method = ((PaymentView) context).getPayType();

        }

        // Without cashDeskInfo the map holds only version and params_for_special.
        if (CashierManager.cashDeskInfo != null) {
            params.put("app_id", CashierManager.cashDeskInfo.bankCardInfo.appId);
            params.put("merchant_id", CashierManager.cashDeskInfo.bankCardInfo.merchant_id);
            params.put("type", "支付");
            params.put("source", CashierManager.cashDeskInfo.tradeNo);

            // Display types 0 and 1 have fixed labels. Types 2–4 choose between two dialog labels
            // from the screen-orientation mode. Mode 2 reads OrientationManager and mode 3
            // compares height to width, where height ≤ width picks the first label.
            switch (CashierManager.cashDeskInfo.cashierInfo.displayType) {
                case 0:
                    params.put("cashier_type", "半屏");
                    break;

                case 1:
                    params.put("cashier_type", "全屏");
                    break;

                case 2:
                case 3:
                case 4:
                    if (CashierManager.getInstance().getScreenOrientation() == 0) {
                        params.put("cashier_type", "弹窗竖");
                    } else if (CashierManager.getInstance().getScreenOrientation() == 1 || CashierManager.getInstance().getScreenOrientation() == -1) {
                        params.put("cashier_type", "弹窗横");
                    } else if (CashierManager.getInstance().getScreenOrientation() == 2) {
                        if (OrientationManager.getInstance() != null) {
                            if (OrientationManager.getInstance().getOrientation() == 1) {
                                params.put("cashier_type", "弹窗竖");
                            } else if (OrientationManager.getInstance().getOrientation() == 0 ||
                                    OrientationManager.getInstance().getOrientation() == 8) {
                                params.put("cashier_type", "弹窗横");
                            }
                        }
                    } else if (CashierManager.getInstance().getScreenOrientation() == 3) {
                        if (context != null) {
                            if (UiUtils.getScreenHeight(context) <= UiUtils.getScreenWidth(context)) {
                                params.put("cashier_type", "弹窗竖");
                            } else {
                                params.put("cashier_type", "弹窗横");
                            }
                        }
                    }

                    break;
            }

            params.put("amount", String.valueOf(CashierManager.cashDeskInfo.riskInfo.tradeAmount));
            params.put("info", CashierManager.cashDeskInfo.riskInfo.info);
            params.put("identity_type", CashierManager.cashDeskInfo.securityInfo.identityType);
            params.put("method", method);
            // is_bankcard is "1" when the quick-pay card list is non-empty and "0" otherwise.
            params.put("is_bankcard", CashierManager.cashDeskInfo.payChannels.quickPay.cards != null
                    && CashierManager.cashDeskInfo.payChannels.quickPay.cards.size() > 0 ? "1" : "0");

            // Each campaign is serialized through toJson into one JSON array string. A failure
            // drops only campaign_info.
            if (CashierManager.cashDeskInfo.discountInfo.campaigns.size() > 0) {
                try {
                    JSONArray array = new JSONArray();

                    for (int i = 0; i < CashierManager.cashDeskInfo.discountInfo.campaigns.size(); i++) {
                        array.put(CashierManager.cashDeskInfo.discountInfo.campaigns.get(i).toJson());
                    }

                    params.put("campaign_info", array.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (context != null) {
            params.put("version" ,"CJPay-" +  CashierManager.getVersionName2());
        }
        params.put("params_for_special", "caijing_pay_casher");

        return params;
    }

    /**
     * How far a page's panel slides in: the screen's height.
     */
    public static int getPanelHeight(boolean show, Activity activity) {
        // The show flag is ignored; a null activity gives 0.
        return activity == null ? 0 : UiUtils.getScreenHeight(activity);
    }

    public static Map<String, String> buildPublicParams(String method, String bizContent, String appId) {
        // Always the non-withdraw form, so app_id is included when one can be found.
        return buildParamMap(method, bizContent, appId, false);
    }

    /**
     * format, charset and version are fixed. For withdraw calls app_id is never set. Otherwise it
     * comes from the argument, or from the cashier's card info when the argument is empty. It is
     * left out when both are empty. biz_content is stored as given, null included.
     */
    public static Map<String, String> buildParamMap(String method, String bizContent, String appId, boolean isWithdraw) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        params.put("format", "JSON");
        params.put("charset", "utf-8");
        params.put("version", "2.0.0");

        if (!isWithdraw) {
            if (!TextUtils.isEmpty(appId)) {
                params.put("app_id", appId);
            } else if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.bankCardInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.bankCardInfo.appId)) {
                params.put("app_id", CashierManager.cashDeskInfo.bankCardInfo.appId);
            }
        }

        params.put("biz_content", bizContent);

        return params;
    }

    /**
     * uidType is empty when buildUid is true or the context is not a PaymentView. Otherwise it
     * comes from the view, and the view's auth url is reset to "", so calling this changes the
     * view's state. Device params always come from the manager's risk-info params.
     */
    public static RiskInfo buildBaseRequest(Context context, boolean buildUid) {
        RiskInfo riskInfo = new RiskInfo();
        RiskInfo.Device device = new RiskInfo.Device();

        if(buildUid || context == null || !(context instanceof PaymentView)) {
            riskInfo.uidType = "";
        } else {
            PaymentView paymentView = (PaymentView) context;
            riskInfo.uidType = paymentView.getUidType();
            paymentView.setAuthUrl("");
        }

        device.mergedParams = CashierManager.getInstance().getRiskInfoParams();
        riskInfo.device = device;

        return riskInfo;
    }

    /**
     * Assembles key=value strings in this order: tp_lang, tp_aid when the aid is non-null,
     * device_id, then every channel param and every extra param.
     */
    public static void buildTrackParams() {
        List<String> params = new ArrayList<>();
        params.add("tp_lang=" + CashierManager.getInstance().getCountryCode());

        if (CashierManager.getInstance().getAid() != null) {
            params.add("tp_aid=" + CashierManager.getInstance().getAid());
        }

        params.add("device_id=" + CashierManager.getInstance().getDid());

        if (CashierManager.getInstance() != null && CashierManager.getInstance().getChannelParams() != null) {
            for (Map.Entry<String, String> entry : CashierManager.getInstance().getChannelParams().entrySet()) {
                params.add(entry.getKey() + "=" + entry.getValue());
            }
        }

        if (CashierManager.getInstance() != null && CashierManager.getInstance().getExtraParams() != null) {
            for (Map.Entry<String, String> entry : CashierManager.getInstance().getExtraParams().entrySet()) {
                params.add(entry.getKey() + "=" + entry.getValue());
            }
        }
    }

    /**
     * Returns null for empty input or when any stage yields nothing. The input is MD5-hashed twice
     * as lowercase hex, then Base64-encoded without line breaks and passed to the Tfcc transform
     * with AppUtils.key. The output is made URL-safe, so "ab+/c==" becomes "ab-_c".
     */
    public static String signRequest(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        int[] ptr = new int[]{-1};
        String hashValue = md5(md5(str));
        if (TextUtils.isEmpty(hashValue)) {
            return null;
        }

        String base64HashValue = Base64.encodeToString(hashValue.getBytes(), Base64.NO_WRAP);
        if (TextUtils.isEmpty(base64HashValue)) {
            return null;
        }

        Tfcc tfcc = new Tfcc();
        String aesResult = tfcc.a(new String(AppUtils.key), base64HashValue, ptr);
        if (TextUtils.isEmpty(aesResult)) {
            return null;
        }
        return aesResult.replace('+', '-').replace('/', '_').replaceAll("=", "");
    }

    /**
     * Joins every channel param as key=value with ";" between entries and none after the last. The
     * count against size() detects the final entry. The order follows the map's iteration, so
     * {a=1, b=2} may give "a=1;b=2". A null or empty map gives "".
     */
    public static String getCookies() {
        int num = 0;
        String result = "";

        if (CashierManager.getInstance().getChannelParams() == null) {
            return result;
        }

        Map<String, String> channelParams = CashierManager.getInstance().getChannelParams();

        for (Map.Entry<String, String> entry : channelParams.entrySet()) {
            num = num + 1;

            if (num == channelParams.size()) {
                result = result + entry.getKey() + "=" + entry.getValue();
            } else {
                result = result + entry.getKey() + "=" + entry.getValue() + ";";
            }
        }

        return result;
    }

    /**
     * Packs ip, user agent, language, aid and device id into JSON and URL-encodes it as UTF-8. The
     * language is "zh-Hans" only for country code "cn", otherwise "en". Any failure returns an
     * empty string.
     */
    public static String getDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("req_ip", AppUtils.getIp(CashierManager.getInstance().getApplicationContext()));
            jsonObject.put("ua", AppUtils.getUserAgent(CashierManager.getInstance().getApplicationContext()));
            jsonObject.put("lang", "cn".equals(CashierManager.getInstance().getCountryCode()) ? "zh-Hans" : "en");
            jsonObject.put("aid", CashierManager.getInstance().getAid());
            jsonObject.put("device_id", CashierManager.getInstance().getDid());

            try {
                return URLEncoder.encode(jsonObject.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * A null context gives null. Existing callback info from the manager's result is used as is,
     * and the payment-method key is put into that returned map when the method is non-empty.
     * Without callback info, an empty method gives null. For example, no callback info and method
     * "wx" give a new map holding only that key.
     */
    public static Map<String, String> getCallbackParams(Context context) {
        if (context == null) {
            return null;
        }

        Map<String, String> callBackParams = null;

        String paymentMethod = "";

        if (context != null && context instanceof PaymentView) {
            paymentMethod = ((PaymentView) context).getPayType();
        }

        if (CashierManager.getInstance().getResult() != null &&
                CashierManager.getInstance().getResult().getCallBackInfo() != null) {
            callBackParams = CashierManager.getInstance().getResult().getCallBackInfo();
            if (TextUtils.isEmpty(paymentMethod)) {
                return callBackParams;
            }
        } else {
            if (TextUtils.isEmpty(paymentMethod)) {
                return callBackParams;
            } else {
                callBackParams = new HashMap<>();
            }
        }

        callBackParams.put("tt_cj_pay_payment_method", paymentMethod);

        return callBackParams;
    }

    /**
     * Without an application context this returns an empty map. A null aid, device id or merchant
     * id is sent as an empty string. The resolution value is "width*height" in pixels from
     * UiUtils.
     */
    public static Map<String, String> getDeviceParams() {
        Context context = CashierManager.getInstance().getApplicationContext();

        if (context == null) {
            return new HashMap<>();
        }

        String aid = CashierManager.getInstance().getAid();

        if (aid == null) {
            aid = "";
        }

        String did = CashierManager.getInstance().getDid();

        if (did == null) {
            did = "";
        }

        String merchantId = CashierManager.getInstance().getMerchantId();

        if (merchantId == null) {
            merchantId = "";
        }

        Map<String, String> deviceParams = new HashMap<>();

        deviceParams.put("ip", AppUtils.getIp(context));
        deviceParams.put("app_name", AppUtils.getAppName(context));
        deviceParams.put("platform", "3");
        deviceParams.put("device_id", did);
        deviceParams.put("device_type", Build.MODEL);
        deviceParams.put("device_platform", "android");
        deviceParams.put("version_code", String.valueOf(AppUtils.getAppVersionCode(context)));
        deviceParams.put("aid", aid);
        deviceParams.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        deviceParams.put("openudid", AppUtils.getOpenUdid(context));
        deviceParams.put("os_version", Build.VERSION.RELEASE);
        deviceParams.put("ac", AppUtils.getAccessType(context));
        deviceParams.put("brand", Build.MANUFACTURER);
        deviceParams.put("merchant_id", merchantId);
        deviceParams.put("resolution", UiUtils.getScreenWidth(context) + "*" + UiUtils.getScreenHeight(context));

        return deviceParams;
    }

    private static void initErrorCodes() {
        // Fills the set once; every later call returns at once.
        if(errorCodes != null) return;
        errorCodes = new HashSet<>();
        errorCodes.add("40091203");
        errorCodes.add("40091204");
        errorCodes.add("40091205");
        errorCodes.add("40091206");
        errorCodes.add("40091207");
        errorCodes.add("40091305");
        errorCodes.add("40091401");
        errorCodes.add("40091402");
        errorCodes.add("40091403");
        errorCodes.add("40091404");
        errorCodes.add("40091405");
        errorCodes.add("40091406");
        errorCodes.add("40091407");
        errorCodes.add("40091409");
        errorCodes.add("40091410");
        errorCodes.add("40091411");
    }

    /**
     * Returns lowercase 32-character hex, or "" for empty input or a missing MD5 provider. Each
     * byte is masked to 0–255 and padded to two digits, so byte -1 becomes "ff" and 10 becomes
     * "0a". Input bytes use the platform default charset.
     */
    public static String md5(String str) {
        if(TextUtils.isEmpty(str)) {
            return "";
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bs = digest.digest(str.getBytes());
                StringBuilder sb = new StringBuilder();

                for (byte b : bs) {
                    String hexString = Integer.toHexString(b & 255);
                    if(hexString.length() == 1) {
                        hexString = "0" + hexString;
                    }

                    sb.append(hexString);
                }

                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public static boolean isSpecialErrorCode(String errorCode) {
        // Fills the code set on first use. A null or unlisted code gives false.
        initErrorCodes();
        return errorCodes.contains(errorCode);
    }

    /**
     * Callback with a single method for hiding a loading indicator.
     */
    public interface LoadingHandle {
        void hideLoading();
    }

}
