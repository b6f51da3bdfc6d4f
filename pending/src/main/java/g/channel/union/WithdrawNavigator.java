package g.channel.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawLimitFlowActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawMainActivity;
import com.android.ttcjpaysdk.web.H5Activity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers that drive the withdraw entry flow: they build the create request, route on its
 * response and build the payment items shown in the withdraw list.
 */
public class WithdrawNavigator {

    public static SignedRequest getWithdrawCreateRequest(RequestCallback callProtocol) {
        WithdrawCreateRequestParams requestParams = new WithdrawCreateRequestParams();
        requestParams.method = "cashdesk.sdk.withdraw.create";
        requestParams.cdRawUrl = CashierManager.getInstance().getAppId2();
        // The same gateway URL and API name go into both the parameter map and the headers, so
        // they must stay in step.
        String gatewayUrl = PayUtils.getGatewayUrl(true);

        return RequestSender.createRequest(
                gatewayUrl,
                PayUtils.buildParamMap("tp.cashdesk.trade_create", requestParams.toJsonString(), null, true),
                PayUtils.buildHeaderParams(gatewayUrl, "tp.cashdesk.trade_create"),
                callProtocol);
    }

    @SuppressLint("TTCJPostDelayLeakDetector")
    public static void closeH5AndBindCardPages(final Context context, long delayTime) {
        if (context == null) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                            "com.android.ttcjpaysdk.ttcjpaywebview.finish.all.h5.activity.action"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                            "com.android.ttcjpaysdk.bind.card.all.page.finish.action"));
                }
            }
        };
        // The two broadcasts go out only after delayTime, so the page that was just started is
        // already showing when the H5 and bind-card pages close.
        handler.postDelayed(runnable, delayTime);
    }

    private static void startLimitFlowActivity(Context context) {
        if (context == null) {
            return;
        }

        // The limit-flow page is started first, and the current pages are closed or finished 500
        // ms later, so there is no gap with no withdraw page on screen.
        context.startActivity(WithdrawLimitFlowActivity.buildIntent(context));
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
        }

        closeH5AndBindCardPages(context, 500);
        // Only WithdrawMainActivity finishes itself here; any other Activity context stays open.
        if (context instanceof WithdrawMainActivity) {
            finishActivityDelayed((Activity)context);
        }
    }

    private static void finishActivityDelayed(final Activity activity) {
        if (activity == null) {
            return;
        }
        // Posted on the main looper, so this can be called from any thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // isFinishing() keeps an Activity that is already closing from being finished
                // twice.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                    // Runs after finish() so the fade replaces the default exit transition.
                    PayUtils.setActivityFadeAnimation(activity);
                }
            }
        }, 500);
    }

    // Preselects the payment item that matches the given withdraw type.
    public static void selectWithdrawChannel(String withdrawType) {
        // With no parsed response, or no withdraw type, the current globalLogger selection is left
        // unchanged.
        if (CashierManager.globalCallbacks == null) {
            return;
        }

        if (TextUtils.isEmpty(withdrawType)) {
            return;
        }

        switch (withdrawType) {
            case "alipay":
                CashierManager.globalLogger = buildAlipayPaymentItem(CashierManager.globalCallbacks.withdrawData, true);
                break;
            case "quickpay":
                // Selects the first card whose status is "1". If no card matches, globalLogger
                // keeps its previous value.
                if (CashierManager.globalCallbacks.withdrawData.quickPayInfo.cardList.size() > 0) {
                    for (int i = 0; i < CashierManager.globalCallbacks.withdrawData.quickPayInfo.cardList.size(); i++) {
                        if ("1".equals(CashierManager.globalCallbacks.withdrawData.quickPayInfo.cardList.get(i).status)) {
                            CashierManager.globalLogger = buildQuickPayItem(CashierManager.globalCallbacks.withdrawData.quickPayInfo.cardList.get(i), true);
                            break;
                        }
                    }
                }
                break;
            case "quickwithdraw":
                CashierManager.globalLogger = buildQuickWithdrawItem(CashierManager.globalCallbacks.withdrawData, true);
                break;
            default:
                break;
        }
    }

    private static void startWithdrawActivity(Context context, boolean isClose, long startTime) {
        // Needs CashierManager.globalCallbacks to be set already. processWithdrawCreateResponse
        // sets it just before calling here.
        selectWithdrawChannel(CashierManager.globalCallbacks.withdrawData.defaultPayType);

        // With isClose, the caller is sent result code 110 before the withdraw page opens.
        if (isClose) {
            CashierManager.getInstance().setResultCode(110).notifyPayCallback();
        }
        CashierManager.getInstance().setAppId(CashierManager.globalCallbacks.merchantInfo.merchant_id)
                .setBizContent(CashierManager.globalCallbacks.merchantInfo.bizContent);
        Intent intent = new Intent(context, WithdrawActivity.class);
        // Sends 1 when amountType is "1" and 0 for any other value, including null.
        intent.putExtra("TTCJPayKeyWithdrawTypeParams", "1".equals(CashierManager.globalCallbacks.withdrawInfo.amountType) ? 1 : 0);
        // A startTime of 0 means no start time is known, and the extra is left out.
        if (startTime != 0) {
            intent.putExtra("TTCJPayKeyWithdrawStartTimeParams", startTime);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
        }
        closeH5AndBindCardPages(context, 500);
    }

    private static void finishWithResultCode(Context context, int resultCode) {
        if (context == null) {
            return;
        }
        // The result is reported before the pages are torn down.
        CashierManager.getInstance().setResultCode(resultCode).notifyPayCallback();
        PayUtils.finishAllPages(context);
    }

    public static Map<String, String> buildEventParams(Context context, String eventType) {
        Map<String, String> eventParams;

        eventParams = PayUtils.getRequestParams(context, eventType);

        if (CashierManager.globalCallbacks != null) {
            // amountType "1" maps to the variable-amount label. Any other value maps to the
            // fixed-amount label.
            eventParams.put("type", "1".equals(CashierManager.globalCallbacks.withdrawInfo.amountType) ? "可变金额" : "固定金额");
        }
        return eventParams;
    }

    private static void trackEvent(Context context, String eventName) {
        if (context == null || TextUtils.isEmpty(eventName)) {
            return;
        }

        // Gets the same "type" field as buildEventParams. Nothing is sent when no observer is
        // registered.
        Map<String, String> eventParams = buildEventParams(context, null);

        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent(eventName, eventParams);
        }
    }

    public static Map<String, String> buildSourceParams(Context context) {
        Map<String, String> eventParams;
        eventParams = buildEventParams(context, null);
        eventParams.put("source", "提现收银台");
        return eventParams;
    }

    /**
     * Does nothing for a null context or JSON. All other handling is posted to the main thread, so
     * this may be called from a network callback.
     */
    public static void processWithdrawCreateResponse(final Context context, final JSONObject jsonObject, final boolean isClose,
                                                     final long startTime, final PayUtils.LoadingHandle loading) {
        if (context == null) {
            return;
        }

        if (jsonObject == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A transport error shows a toast. With isClose the flow then ends with result
                // code 105. Without it the current page stays open.
                if (jsonObject.has("error_code")) {
                    if (loading != null) {
                        loading.hideLoading();
                    }
                    ToastHelper.showToast(context, context.getString(R.string.tt_cj_pay_network_error), 1);
                    if (isClose) {
                        finishWithResultCode(context, 105);
                    }
                } else if (jsonObject.has("response")) {
                    final JSONObject responseObj = jsonObject.optJSONObject("response");
                    if (responseObj != null) {
                        // Replaces the shared parsed response. All the later checks and page
                        // starts read this new value.
                        CashierManager.globalCallbacks = AggregatePayParser.parseAggregateResponse(responseObj);

                        // The order matters. A CD0000 response that needs auth goes to H5 first,
                        // then a bind-card redirect, and only then the normal withdraw page.
                        if ("CD0000".equals(CashierManager.globalCallbacks.code) &&
                                CashierManager.globalCallbacks.userInfo.authInfo.needAuth) {
                            WithdrawNavigator.trackEvent(context, "wallet_tixian_need_union_pass");
                            if (loading != null) {
                                loading.hideLoading();
                            }
                            startH5Withdraw(context, isClose);
                        } else if ("CD0000".equals(CashierManager.globalCallbacks.code) &&
                                CashierManager.globalCallbacks.userInfo.needRedirectBindCard) {
                            WithdrawNavigator.trackEvent(context, "wallet_tixian_need_redirect_bind");
                            // The loading indicator is not hidden in this branch.
                            openBindCardRedirect(context);
                        } else {
                            if (loading != null) {
                                loading.hideLoading();
                            }

                            if ("CD0000".equals(CashierManager.globalCallbacks.code)) {
                                startWithdrawActivity(context, isClose, startTime);
                            } else if (BaseResponse.hasCode4009(CashierManager.globalCallbacks.code)) {
                                startLimitFlowActivity(context);
                            } else if ("CD0001".equals(CashierManager.globalCallbacks.code)) {
                                finishWithResultCode(context, 108);
                            } else {
                                // Any other code, and a missing or non-object "response", ends the
                                // flow with 105 only when isClose is set.
                                if (isClose) {
                                    finishWithResultCode(context, 105);
                                }
                            }
                        }
                    } else {
                        if (loading != null) {
                            loading.hideLoading();
                        }
                        if (isClose) {
                            finishWithResultCode(context, 105);
                        }
                    }
                } else {
                    if(loading != null ) {
                        loading.hideLoading();
                    }
                    if (isClose) {
                        finishWithResultCode(context, 105);
                    }
                }
            }
        });
    }

    public static PaymentItem buildAlipayPaymentItem(WithdrawData withdrawData, boolean isDefault) {
        PaymentItem item = new PaymentItem();

        item.cardType = withdrawData.alipayInfo.cardType;
        item.status = withdrawData.alipayInfo.status;
        item.title = withdrawData.alipayInfo.title;
        item.cardNumber = withdrawData.alipayInfo.cardNumber;
        item.iconUrl = withdrawData.alipayInfo.iconUrl;
        item.tradeNo = "alipay";
        // isDefault always checks the item. Otherwise it is checked only when the current
        // selection is also alipay.
        if (isDefault) {
            item.isChecked = true;
        } else if (CashierManager.globalLogger != null) {
            item.isChecked = "alipay".equals(CashierManager.globalLogger.paymentType) ? true : false;
        } else {
            item.isChecked = false;
        }
        item.paymentType = "alipay";
        item.cardHolder = withdrawData.alipayInfo.cardHolder;
        item.bindId = "";
        item.expireDate = "";
        item.cvv = "";
        item.phone = "";
        item.idNo = "";
        item.signId = "";
        item.bankCode = withdrawData.alipayInfo.bankCode;
        return item;
    }

    public static PaymentItem buildQuickPayItem(CardItem cardItem, boolean isDefault) {
        return buildPaymentItem(cardItem, isDefault, "quickpay");
    }

    public static PaymentItem buildQuickWithdrawItem(WithdrawData withdrawData, boolean isDefault) {
        PaymentItem item = new PaymentItem();

        item.channelInfo = withdrawData.quickWithdrawInfo.channelInfo;
        item.iconUrl = withdrawData.quickWithdrawInfo.iconUrl;
        item.cardNumber = withdrawData.quickWithdrawInfo.msg;
        item.status = withdrawData.quickWithdrawInfo.status;
        item.title = withdrawData.quickWithdrawInfo.title;
        item.cardType = withdrawData.quickWithdrawInfo.cardType;
        item.cardHolder = withdrawData.quickWithdrawInfo.cardHolder;
        item.paymentType = "quickwithdraw";
        item.tradeNo = "quickwithdraw";
        // bankCode holds display text: channel name, then description, then the last four
        // characters of payChannel in brackets. For example "Bank"+"Debit"+"6222001234" gives
        // "BankDebit(1234)".
        if (withdrawData.quickWithdrawInfo.channelInfo != null) {
            item.bankCode = "";
            if (!TextUtils.isEmpty(withdrawData.quickWithdrawInfo.channelInfo.channelName)) {
                item.bankCode += withdrawData.quickWithdrawInfo.channelInfo.channelName;
            }

            if (!TextUtils.isEmpty(withdrawData.quickWithdrawInfo.channelInfo.channelDesc)) {
                item.bankCode += withdrawData.quickWithdrawInfo.channelInfo.channelDesc;
            }

            if (!TextUtils.isEmpty(withdrawData.quickWithdrawInfo.channelInfo.payChannel)) {
                // A payChannel shorter than four characters adds no bracketed suffix.
                if (withdrawData.quickWithdrawInfo.channelInfo.payChannel.length() > 3) {
                    item.bankCode += "(" + withdrawData.quickWithdrawInfo.channelInfo.payChannel.substring(
                            withdrawData.quickWithdrawInfo.channelInfo.payChannel.length() - 4,
                            withdrawData.quickWithdrawInfo.channelInfo.payChannel.length()) + ")";
                }
            }
        }
        if (isDefault) {
            item.isChecked = true;
        } else if (CashierManager.globalLogger != null) {
            item.isChecked = "quickwithdraw".equals(CashierManager.globalLogger.paymentType) ? true : false;
        } else {
            item.isChecked = false;
        }
        return item;
    }

    private static PaymentItem buildPaymentItem(CardItem cardItem, boolean isDefault, String paymentType) {
        PaymentItem item = new PaymentItem();

        item.cardType = cardItem.cardType;
        item.bindState = cardItem.bindState;
        item.status = cardItem.status;
        item.title = "";
        if (!TextUtils.isEmpty(cardItem.channelName)) {
            item.title += cardItem.channelName;
        }

        if (!TextUtils.isEmpty(cardItem.channelDesc)) {
            item.title += cardItem.channelDesc;
        }

        if (!TextUtils.isEmpty(cardItem.payChannel)) {

            // payChannel must be at least four characters long. Shorter values leave the title
            // without the "(last4)" suffix.
            if (cardItem.payChannel.length() > 3) {
                item.title += "(" + cardItem.payChannel.substring(cardItem.payChannel.length() - 4, cardItem.payChannel.length()) + ")";
            }
        }

        item.cardNumber = cardItem.msg;
        item.noteText = "";
        item.tradeNo = cardItem.tradeNo;
        // Without isDefault, the item is checked only when payment type and tradeNo both match the
        // current selection and the item is enabled.
        if (isDefault) {
            item.isChecked = true;
        } else if (CashierManager.globalLogger != null) {
            item.isChecked = (paymentType.equals(CashierManager.globalLogger.paymentType)
                    && item.tradeNo.equals(CashierManager.globalLogger.tradeNo)) && item.isEnabled() ?
                    true : false;
        } else {
            item.isChecked = false;
        }
        item.paymentType = paymentType;
        item.cardHolder = cardItem.cardHolder;
        item.bindId = cardItem.bindId;
        item.expireDate = cardItem.expireDate;
        item.limitInfo = null;
        item.cvv = "";
        item.phone = "";
        item.idNo = "";
        item.signId = "";
        item.extraLimit = null;
        item.channelInfo = cardItem;
        // The agreements are copied into the item's own list, so later changes to that list do not
        // change cardItem.agreements.
        item.agreements.clear();
        item.agreements.addAll(cardItem.agreements);
        item.channelName = cardItem.channelName;
        item.payChannel = cardItem.payChannel;
        item.channelDesc = cardItem.channelDesc;
        return item;
    }

    public static PaymentItem buildAddCardItem(Context context) {
        // Returns null without a context, because the title comes from a string resource.
        if (context == null) {
            return null;
        }
        PaymentItem item = new PaymentItem();
        item.cardType = "";
        item.status = "1";
        item.title = context.getString(R.string.tt_cj_pay_withdraw_with_new_bank_card);
        item.cardNumber = "";
        item.iconUrl = "";
        item.tradeNo = "addcard";
        item.isChecked = false;
        item.paymentType = "addcard";
        item.cardHolder = "";
        item.bindId = "";
        item.expireDate = "";
        item.cvv = "";
        item.phone = "";
        item.idNo = "";
        item.signId = "";
        return item;
    }

    private static void startH5Withdraw(Context context, boolean isClose) {
        CashierManager.getInstance().setAppId(CashierManager.globalCallbacks.merchantInfo.merchant_id)
                .setBizContent(CashierManager.globalCallbacks.merchantInfo.bizContent);
        String payToken = PayUtils.getPayToken(CashierManager.globalCallbacks.userInfo.authInfo);
        // An empty pay token opens no page. With isClose the flow ends with 105.
        if (!TextUtils.isEmpty(payToken)) {
            context.startActivity(H5Activity.buildIntent(context, payToken, "", true, "0", "#ffffff"));
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                PayUtils.setActivityAddAnimation(activity);
                // An Activity context is finished 500 ms after the H5 page starts, so that page is
                // already on top.
                if (isClose) {
                    finishActivityDelayed(activity);
                }
            } else {
                // A non-Activity context cannot be finished itself, so with isClose the result 105
                // is reported and all pages are closed.
                if (isClose) {
                    finishWithResultCode(context, 105);
                }
            }
        } else {
            if (isClose) {
                finishWithResultCode(context, 105);
            }
        }
    }

    private static void openBindCardRedirect(Context context) {
        CashierManager.getInstance().setAppId(CashierManager.globalCallbacks.merchantInfo.merchant_id)
                .setBizContent(CashierManager.globalCallbacks.merchantInfo.bizContent);
        BindCardRouter.startBindCardFlow(context, 1003,
                new WithdrawService.Callback2() {
                    @Override
                    public void onSuccess() {
                        // After a successful bind, only an Activity context is finished. There is
                        // no failure callback, so on failure the page stays open.
                        if (context instanceof Activity) {
                            finishActivityDelayed((Activity) context);
                        }
                    }
                });
    }
}
