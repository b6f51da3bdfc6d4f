/*
 * Builds and sends the withdraw create request, then turns its JSON response into the next screen.
 * processWithdrawCreateResponse parses the response into the shared static
 * CashierManager.withdrawCashDeskInfo on the main looper and picks one outcome: the H5 union-pass
 * page, the bind-card redirect, the withdraw page, the limit-flow page, or finishing with a result
 * code. The launching paths copy merchant and app id from that parsed info into CashierManager, so
 * the parse must run before they do. The item builders make the payment rows shown for selection,
 * and unless forced as default they mark a row checked by comparing it with the current
 * CashierManager.withdrawMethod. Page launches also schedule local broadcasts, delayed by 500 ms,
 * that close H5 and bind-card pages.
 */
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

public class WithdrawNavigator {

    /**
     * Puts the withdraw method name and the app id into the create request. It sends the request
     * to the gateway URL, with params and headers keyed by the trade-create service name, and
     * returns RequestSender's call unchanged.
     */
    public static RequestCall getWithdrawCreateRequest(RequestCallback callback) {
        PayCreateRequest requestParams = new PayCreateRequest();
        requestParams.method = "cashdesk.sdk.withdraw.create";
        requestParams.cdRawUrl = CashierManager.getInstance().getAppId();
        // One gateway URL value is used for both the send target and the header builder, so the
        // two always match.
        String gatewayUrl = PayUtils.getGatewayUrl(true);

        return RequestSender.send(
                gatewayUrl,
                PayUtils.buildParamMap("tp.cashdesk.trade_create", requestParams.toJsonString(), null, true),
                PayUtils.buildHeaderParams(gatewayUrl, "tp.cashdesk.trade_create"),
                callback);
    }

    /**
     * After delayTime milliseconds, sends two local broadcasts whose actions name finishing all H5
     * pages and all bind-card pages. A null context returns without scheduling anything. The
     * no-argument Handler binds to the calling thread's Looper, so the caller must be on a thread
     * that has one, such as the main thread.
     */
    @SuppressLint("TTCJPostDelayLeakDetector")
    public static void closeH5AndBindCardPages(final Context context, long delayTime) {
        if (context == null) {
            return;
        }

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
        handler.postDelayed(runnable, delayTime);
    }

    /**
     * Opens the limit-flow page and schedules the 500 ms close of H5 and bind-card pages. The
     * caller is also finished 500 ms later, but only when it is a WithdrawMainActivity.
     */
    private static void startLimitFlowActivity(Context context) {
        if (context == null) {
            return;
        }

        context.startActivity(WithdrawLimitFlowActivity.createIntent(context));
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            // An exit animation of 0 means the current activity leaves with no transition.
            activity.overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
        }

        closeH5AndBindCardPages(context, 500);
        if (context instanceof WithdrawMainActivity) {
            finishActivityDelayed((Activity)context);
        }
    }

    /**
     * Posts to the main looper, so it can be called from any thread. The isFinishing check skips
     * an activity that is already finishing, so finish and the fade are not applied twice.
     */
    private static void finishActivityDelayed(final Activity activity) {
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                    PayUtils.setActivityFadeAnimation(activity);
                }
            }
        }, 500);
    }

    // Preselects the payment item that matches the given withdraw type.
    public static void selectWithdrawChannel(String withdrawType) {
        // With no parsed response, or no withdraw type, the current withdrawMethod selection is left
        // unchanged.
        if (CashierManager.withdrawCashDeskInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(withdrawType)) {
            return;
        }

        // Example: "alipay" replaces withdrawMethod with a new alipay item, while an unknown value
        // such as "bankcard" falls to default and changes nothing.
        switch (withdrawType) {
            case "alipay":
                // Passing isDefault as true forces isChecked, so the old selection does not affect
                // the new item.
                CashierManager.withdrawMethod = buildAlipayPaymentItem(CashierManager.withdrawCashDeskInfo.payChannels, true);
                break;
            case "quickpay":
                // Selects the first card whose status is "1". If no card matches, withdrawMethod
                // keeps its previous value.
                if (CashierManager.withdrawCashDeskInfo.payChannels.quickPay.cards.size() > 0) {
                    // Cards are scanned in list order, so statuses ["0", "1", "1"] pick the card
                    // at index 1.
                    for (int i = 0; i < CashierManager.withdrawCashDeskInfo.payChannels.quickPay.cards.size(); i++) {
                        if ("1".equals(CashierManager.withdrawCashDeskInfo.payChannels.quickPay.cards.get(i).status)) {
                            CashierManager.withdrawMethod = buildQuickPayItem(CashierManager.withdrawCashDeskInfo.payChannels.quickPay.cards.get(i), true);
                            break;
                        }
                    }
                }
                break;
            case "quickwithdraw":
                // The quick withdraw item is built from the channel data even when that channel
                // has no card.
                CashierManager.withdrawMethod = buildQuickWithdrawItem(CashierManager.withdrawCashDeskInfo.payChannels, true);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the channel named by defaultPayChannel before the page opens, so WithdrawActivity
     * starts with withdrawMethod already set when that name matches a known type.
     */
    private static void startWithdrawActivity(Context context, boolean isClose, long startTime) {
        // Needs CashierManager.withdrawCashDeskInfo to be set already. processWithdrawCreateResponse
        // sets it just before calling here.
        selectWithdrawChannel(CashierManager.withdrawCashDeskInfo.payChannels.defaultPayChannel);

        if (isClose) {
            // With isClose set, the caller's pay callback gets 110 before the withdraw page
            // starts.
            CashierManager.getInstance().setResultCode(110).notifyPayCallback();
        }
        CashierManager.getInstance().setMerchantId(CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id)
                .setAppId(CashierManager.withdrawCashDeskInfo.bankCardInfo.appId);
        Intent intent = new Intent(context, WithdrawActivity.class);
        // The type extra is 1 only when amountCanChange is "1". A value of "0" or null gives 0,
        // because "1".equals(null) is false.
        intent.putExtra("TTCJPayKeyWithdrawTypeParams", "1".equals(CashierManager.withdrawCashDeskInfo.riskInfo.amountCanChange) ? 1 : 0);
        // A startTime of 0 means no start time was given, so the extra is left out.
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

    /**
     * The result code is reported through the pay callback before all SDK pages are finished. A
     * null context does neither.
     */
    private static void finishWithResultCode(Context context, int resultCode) {
        if (context == null) {
            return;
        }
        CashierManager.getInstance().setResultCode(resultCode).notifyPayCallback();
        PayUtils.finishAllPages(context);
    }

    /**
     * The map from getRequestParams is written to, so it must be non-null and mutable. The "type"
     * entry is added only after a response has been parsed: the variable-amount label when
     * amountCanChange is "1", otherwise the fixed-amount label.
     */
    public static Map<String, String> buildEventParams(Context context, String eventType) {
        Map<String, String> eventParams;

        eventParams = PayUtils.getRequestParams(context, eventType);

        if (CashierManager.withdrawCashDeskInfo != null) {
            eventParams.put("type", "1".equals(CashierManager.withdrawCashDeskInfo.riskInfo.amountCanChange) ? "可变金额" : "固定金额");
        }
        return eventParams;
    }

    /**
     * Nothing is sent when the context is null, the name is empty or no observer is registered.
     * Otherwise the event carries the params from buildEventParams.
     */
    private static void trackEvent(Context context, String eventName) {
        if (context == null || TextUtils.isEmpty(eventName)) {
            return;
        }

        Map<String, String> eventParams = buildEventParams(context, null);

        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent(eventName, eventParams);
        }
    }

    public static Map<String, String> buildSourceParams(Context context) {
        Map<String, String> eventParams;
        eventParams = buildEventParams(context, null);
        // put replaces any "source" entry already in the map with the withdraw cashier label.
        eventParams.put("source", "提现收银台");
        return eventParams;
    }

    /**
     * A null context or null JSON returns at once, without hiding the loading view or reporting a
     * code. All other handling, including the write to the shared withdrawCashDeskInfo, runs
     * inside one post to the main looper.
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
                // An error_code key takes precedence over response. The network-error toast is
                // shown, and with isClose the flow ends with 105.
                if (jsonObject.has("error_code")) {
                    if (loading != null) {
                        loading.hideLoading();
                    }
                    UiUtils.showToast(context, context.getString(R.string.tt_cj_pay_network_error), 1);
                    if (isClose) {
                        finishWithResultCode(context, 105);
                    }
                } else if (jsonObject.has("response")) {
                    final JSONObject responseObj = jsonObject.optJSONObject("response");
                    if (responseObj != null) {
                        // The new parse replaces the shared info before any branch runs, so
                        // startH5Withdraw, openBindCardRedirect and startWithdrawActivity all read
                        // this response.
                        CashierManager.withdrawCashDeskInfo = AggregatePayParser.parseAggregateResponse(responseObj);

                        // Union pass is checked before redirect bind, so a CD0000 response with
                        // both flags set goes to the H5 page. Neither flag is looked at for any
                        // other code.
                        if ("CD0000".equals(CashierManager.withdrawCashDeskInfo.code) &&
                                CashierManager.withdrawCashDeskInfo.securityInfo.passParams.isNeedUnionPass) {
                            WithdrawNavigator.trackEvent(context, "wallet_tixian_need_union_pass");
                            if (loading != null) {
                                loading.hideLoading();
                            }
                            startH5Withdraw(context, isClose);
                        } else if ("CD0000".equals(CashierManager.withdrawCashDeskInfo.code) &&
                                CashierManager.withdrawCashDeskInfo.securityInfo.redirectBind) {
                            WithdrawNavigator.trackEvent(context, "wallet_tixian_need_redirect_bind");
                            // The loading view is left up on this branch while the bind-card flow
                            // starts.
                            openBindCardRedirect(context);
                        } else {
                            if (loading != null) {
                                loading.hideLoading();
                            }

                            // Example: CD0000 with neither flag opens the withdraw page, CD0001
                            // ends with 108, a code accepted by hasCode4009 opens the limit-flow
                            // page, and any other code ends with 105 only when isClose is set.
                            if ("CD0000".equals(CashierManager.withdrawCashDeskInfo.code)) {
                                startWithdrawActivity(context, isClose, startTime);
                            } else if (BaseResponse2.hasCode4009(CashierManager.withdrawCashDeskInfo.code)) {
                                startLimitFlowActivity(context);
                            } else if ("CD0001".equals(CashierManager.withdrawCashDeskInfo.code)) {
                                finishWithResultCode(context, 108);
                            } else {
                                if (isClose) {
                                    finishWithResultCode(context, 105);
                                }
                            }
                        }
                    } else {
                        // A response value that is not a JSON object is handled the same as a
                        // missing response key.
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

    /**
     * Copies the alipay channel into a new item whose paymentType and tradeNo are both "alipay".
     * The account goes into bankCode and the message into cardNumber, and card-only fields are set
     * to empty strings. Without isDefault, the item is checked only if the current withdrawMethod
     * is also alipay.
     */
    public static PaymentMethodInfo buildAlipayPaymentItem(PayChannelInfo withdrawData, boolean isDefault) {
        PaymentMethodInfo item = new PaymentMethodInfo();

        item.cardType = withdrawData.aliPay.mark;
        item.status = withdrawData.aliPay.status;
        item.title = withdrawData.aliPay.title;
        item.cardNumber = withdrawData.aliPay.msg;
        item.iconUrl = withdrawData.aliPay.iconUrl;
        item.tradeNo = "alipay";
        if (isDefault) {
            item.isChecked = true;
        } else if (CashierManager.withdrawMethod != null) {
            item.isChecked = "alipay".equals(CashierManager.withdrawMethod.paymentType) ? true : false;
        } else {
            item.isChecked = false;
        }
        item.paymentType = "alipay";
        item.cardHolder = withdrawData.aliPay.accountName;
        item.needPwd = withdrawData.aliPay.needPwd;
        item.bindId = "";
        item.expireDate = "";
        item.cvv = "";
        item.phone = "";
        item.idNo = "";
        item.signId = "";
        item.bankCode = withdrawData.aliPay.account;
        return item;
    }

    public static PaymentMethodInfo buildQuickPayItem(CardInfo cardItem, boolean isDefault) {
        // Quick-pay cards go through the shared card builder, so they are matched on both payment
        // type and card number.
        return buildPaymentItem(cardItem, isDefault, "quickpay");
    }

    /**
     * Builds the quick withdraw item from the channel's single card. bankCode is built only when
     * that card exists, and cardHolder is null without it.
     */
    public static PaymentMethodInfo buildQuickWithdrawItem(PayChannelInfo withdrawData, boolean isDefault) {
        PaymentMethodInfo item = new PaymentMethodInfo();

        item.card = withdrawData.quickWithdraw.card;
        item.needPwd = withdrawData.quickWithdraw.needPwd;
        item.iconUrl = withdrawData.quickWithdraw.iconUrl;
        item.cardNumber = withdrawData.quickWithdraw.msg;
        item.status = withdrawData.quickWithdraw.status;
        item.title = withdrawData.quickWithdraw.title;
        item.cardType = withdrawData.quickWithdraw.mark;
        item.cardHolder = withdrawData.quickWithdraw.card != null ? withdrawData.quickWithdraw.card.trueNameMask : null;
        item.paymentType = "quickwithdraw";
        item.tradeNo = "quickwithdraw";
        if (withdrawData.quickWithdraw.card != null) {
            item.bankCode = "";
            if (!TextUtils.isEmpty(withdrawData.quickWithdraw.card.frontBankCodeName)) {
                item.bankCode += withdrawData.quickWithdraw.card.frontBankCodeName;
            }

            if (!TextUtils.isEmpty(withdrawData.quickWithdraw.card.cardTypeName)) {
                item.bankCode += withdrawData.quickWithdraw.card.cardTypeName;
            }

            // Example: cardNoMask "****1234" (8 characters) appends "(1234)". A mask of 3 or fewer
            // characters appends nothing.
            if (!TextUtils.isEmpty(withdrawData.quickWithdraw.card.cardNoMask)) {
                if (withdrawData.quickWithdraw.card.cardNoMask.length() > 3) {
                    item.bankCode += "(" + withdrawData.quickWithdraw.card.cardNoMask.substring(
                            withdrawData.quickWithdraw.card.cardNoMask.length() - 4,
                            withdrawData.quickWithdraw.card.cardNoMask.length()) + ")";
                }
            }
        }
        if (isDefault) {
            item.isChecked = true;
        } else if (CashierManager.withdrawMethod != null) {
            // Unlike card items, the match here is on payment type alone, because the channel
            // holds one card.
            item.isChecked = "quickwithdraw".equals(CashierManager.withdrawMethod.paymentType) ? true : false;
        } else {
            item.isChecked = false;
        }
        return item;
    }

    /**
     * Shared builder for bank card items. The title joins bank name, card type and the last four
     * mask characters, skipping empty parts: "Bank", "Debit" and "****5678" give
     * "BankDebit(5678)". tradeNo holds the card number, which is how a rebuilt item is matched to
     * the current selection.
     */
    private static PaymentMethodInfo buildPaymentItem(CardInfo cardItem, boolean isDefault, String paymentType) {
        PaymentMethodInfo item = new PaymentMethodInfo();

        item.cardType = cardItem.cardType;
        item.status = cardItem.status;
        item.title = "";
        if (!TextUtils.isEmpty(cardItem.frontBankCodeName)) {
            item.title += cardItem.frontBankCodeName;
        }

        if (!TextUtils.isEmpty(cardItem.cardTypeName)) {
            item.title += cardItem.cardTypeName;
        }

        if (!TextUtils.isEmpty(cardItem.cardNoMask)) {

            if (cardItem.cardNoMask.length() > 3) {
                item.title += "(" + cardItem.cardNoMask.substring(cardItem.cardNoMask.length() - 4, cardItem.cardNoMask.length()) + ")";
            }
        }

        item.cardNumber = cardItem.msg;
        item.noteText = "";
        item.tradeNo = cardItem.cardNo;
        if (isDefault) {
            item.isChecked = true;
        } else if (CashierManager.withdrawMethod != null) {
            // Without isDefault, the item is checked only when the selection has the same payment
            // type and the same tradeNo and isEnabled() is true for this item.
            item.isChecked = (paymentType.equals(CashierManager.withdrawMethod.paymentType)
                    && item.tradeNo.equals(CashierManager.withdrawMethod.tradeNo)) && item.isEnabled() ?
                    true : false;
        } else {
            item.isChecked = false;
        }
        item.paymentType = paymentType;
        item.cardHolder = cardItem.trueNameMask;
        item.needPwd = cardItem.needPwd;
        item.bindId = "";
        item.expireDate = "";
        item.limitInfo = null;
        item.cvv = "";
        item.phone = "";
        item.idNo = "";
        item.signId = "";
        item.extraLimit = null;
        item.card = cardItem;
        // The list is cleared and then refilled, so it ends up holding exactly the card's
        // userAgreements.
        item.agreements.clear();
        item.agreements.addAll(cardItem.userAgreements);
        item.channelName = cardItem.frontBankCodeName;
        item.payChannel = cardItem.cardNoMask;
        item.channelDesc = cardItem.cardTypeName;
        return item;
    }

    /**
     * Returns null for a null context. Otherwise it returns a placeholder row with type and
     * tradeNo "addcard", status "1" and a localised title, never checked.
     */
    public static PaymentMethodInfo buildAddCardItem(Context context) {
        if (context == null) {
            return null;
        }
        PaymentMethodInfo item = new PaymentMethodInfo();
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

    /**
     * Copies merchant and app id from the parsed response, then opens the union-pass redirect URL
     * in the SDK web view.
     */
    private static void startH5Withdraw(Context context, boolean isClose) {
        CashierManager.getInstance().setMerchantId(CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id)
                .setAppId(CashierManager.withdrawCashDeskInfo.bankCardInfo.appId);
        String redirectUrl = CashierManager.withdrawCashDeskInfo.securityInfo.passParams.redirectUrl;
        // An empty redirect URL opens no page. With isClose the flow ends with 105.
        if (!TextUtils.isEmpty(redirectUrl)) {
            context.startActivity(H5Activity.createIntent(context, redirectUrl, "", true, "0", "#ffffff"));
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                PayUtils.setActivityAddAnimation(activity);
                // With isClose and an Activity context, the caller is finished 500 ms later and no
                // result code is sent. A non-Activity context with isClose reports 105 instead.
                if (isClose) {
                    finishActivityDelayed(activity);
                }
            } else {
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

    /**
     * Copies merchant and app id before the bind-card flow starts from the withdraw-create entry
     * point.
     */
    private static void openBindCardRedirect(Context context) {
        CashierManager.getInstance().setMerchantId(CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id)
                .setAppId(CashierManager.withdrawCashDeskInfo.bankCardInfo.appId);
        BindCardRouter.startBindCardFlow(context, BindCardRouter.WITHDRAW_CREATE_PAGE,
                new WithdrawService.Callback2() {
                    @Override
                    public void onSuccess() {
                        // Called once the bind request has finished, failed ones included; only an
                        // Activity context is finished.
                        if (context instanceof Activity) {
                            finishActivityDelayed((Activity) context);
                        }
                    }
                });
    }
}
