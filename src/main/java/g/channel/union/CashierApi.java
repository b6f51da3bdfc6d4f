/*
 * Builds and sends the cashier gateway requests for a bind-card and payment flow, and keeps each
 * returned call so that cancelAll can stop them together. Most public methods fill a JSONObject
 * with the merchant id, a method name and device risk info from PayUtils, then pass it to
 * sendRequest along with a gateway method name. sendRequest wraps that object in public parameters
 * and header parameters and posts it to the gateway URL. The two agreement-pay methods instead
 * start from the URL parameters of an earlier AgreementResponse and post JSON directly to the
 * configured base URL through postRequest. CashierManager supplies the merchant id, app id and
 * base URL, and static fields on BindCardRouter decide the card source and the order number.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierApi {
    /**
     * Holds every call sent by this instance until cancelAll runs. Entries are never removed one
     * at a time, so the list grows with each request for as long as the object lives.
     */
    private ArrayList<RequestCall> pendingCalls = new ArrayList();
    public boolean active = true;

    private void trackCall(RequestCall call) {
        if (this.pendingCalls != null) {
            this.pendingCalls.add(call);
        }
    }

    /**
     * Cancels every tracked call, skipping null entries, then empties the list so that a later
     * cancelAll does not cancel the same calls again. WelcomeBackFragment calls this from
     * onDestroy, so requests it started are cancelled along with the screen.
     */
    public void cancelAll() {
        if (this.pendingCalls != null) {
            Iterator<RequestCall> iterator = this.pendingCalls.iterator();

            while (iterator.hasNext()) {
                RequestCall call = iterator.next();
                if (call != null) {
                    call.cancel();
                }
            }

            this.pendingCalls.clear();
        }
    }

    /**
     * The params object is turned into a string once, inside the public parameters, so any field
     * added to it after this call is not sent. getGatewayUrl(false) is used both as the post
     * target and when building the headers, so the two always agree, and the method name is given
     * to both.
     */
    private void sendRequest(RequestCallback callback, JSONObject params, String method) {
        String url = PayUtils.getGatewayUrl(false);
        Map publicParams = PayUtils.buildPublicParams(method, params.toString(), CashierManager.getInstance().getAppId());
        Map headers = PayUtils.buildHeaderParams(url, method);
        this.trackCall(RequestSender.post(url, publicParams, headers, callback));
    }

    /**
     * Posts the body as a raw JSON string with an empty header map and no form parameters. Unlike
     * sendRequest, it adds no public parameters or app id, so the body must already carry every
     * field the endpoint needs.
     */
    private void postRequest(String url, JSONObject body, RequestCallback callback) {
        HashMap headers = new HashMap();
        this.trackCall(RequestSender.send(url, null, headers, body.toString(), callback));
    }

    /**
     * Asks the gateway for the channels that apply to the given order number, with req_type fixed
     * at "2".
     */
    public void queryChannel(Context context, String bizOrderNo, RequestCallback callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("method", "cashdesk.wap.user.query_channel");
            params.put("req_type", "2");
            params.put("biz_order_no", bizOrderNo);
            params.put("risk_info", PayUtils.buildBaseRequest(context, false).toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.cashdesk.query_channel");
    }

    public void queryUserInfo(Context context, String targetPage, RequestCallback callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("method", "cashdesk.wap.user.userinfo");
            params.put("risk_info", PayUtils.buildBaseRequest(context, false).toJson().toString());
            // When the page is empty or null, target_page is left out completely instead of being
            // sent as an empty value.
            if (!TextUtils.isEmpty(targetPage)) {
                params.put("target_page", targetPage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.cashdesk.user_info");
    }

    /**
     * Starts the mobile repair flow under service repair_mobile with password level "2".
     * repairMobile then sends the received SMS code under the same service.
     */
    public void verifyUser(Context context, String mobile, RequestCallback callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("method", "cashdesk.wap.user.userverify");
            params.put("mobile", mobile);
            params.put("pwd_level", "2");
            params.put("service", "repair_mobile");
            params.put("risk_info", PayUtils.buildBaseRequest(context, false).toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.cashdesk.user_verify");
    }

    public void repairMobile(Context context, String sms, String mobile, RequestCallback callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("method", "cashdesk.wap.user.repairmobile");
            params.put("sms", sms);
            // An empty mobile is left out, so the repair can be sent with only the SMS code.
            if (!TextUtils.isEmpty(mobile)) {
                params.put("mobile", mobile);
            }

            params.put("service", "repair_mobile");
            params.put("risk_info", PayUtils.buildBaseRequest(context, false).toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.cashdesk.repair_mobile");
    }

    /**
     * Unlike the cashdesk requests, this one sends no method field and no risk info, only the
     * merchant id, app id and uid. WelcomeBackFragment passes the uid taken from the card-add
     * response.
     */
    public void compareRealName(RequestCallback callback, String uid) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("merchant_app_id", CashierManager.getInstance().getAppId());
            params.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.member_auth.compare_real_name");
    }

    public void queryRelationInfo(Context context, RequestCallback callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("method", "cashdesk.wap.user.relationinfo");
            params.put("risk_info", PayUtils.buildBaseRequest(context, false).toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.cashdesk.relation_info");
    }

    /**
     * A null scene leaves the key out, because JSONObject.put with a null value removes the
     * mapping.
     */
    public void querySupportBank(RequestCallback callback, String scene) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("scene", scene);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.member_bankcard.api_query_support_bank");
    }

    /**
     * is_fuzzy_match is stored as a JSON boolean, not a string. The source comes from
     * getCardSource, so the server sees which page the bind started from.
     */
    public void queryCardInfo(Context context, RequestCallback callback, String cardNo, boolean fuzzyMatch) {
        JSONObject params = new JSONObject();

        try {
            params.put("method", "cashdesk.sdk.card.cardinfo");
            params.put("card_no", cardNo);
            params.put("is_fuzzy_match", fuzzyMatch);
            params.put("service", "only_card_bin");
            params.put("source", getCardSource());
            params.put("risk_info", PayUtils.buildBaseRequest(context, false).toJson().toString());
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.cashdesk.card_info");
    }

    /**
     * Maps BindCardRouter.sourceType to the source string: the withdraw pages give withdraw, the
     * checkout gives quick_pay, and any other value gives bind_card.
     */
    public static String getCardSource() {
        // Reads a static field, so the result depends on whichever page last set sourceType.
        switch (BindCardRouter.sourceType) {
            case BindCardRouter.WITHDRAW_PAGE:
            case BindCardRouter.WITHDRAW_CREATE_PAGE:
                return "withdraw";
            case BindCardRouter.CHECKOUT_PAGE:
                return "quick_pay";
            default:
                return "bind_card";
        }
    }

    /**
     * WelcomeBackFragment reads the order number, member info and agreement URL parameters from
     * this response when its code is CD0000.
     */
    public void addCard(Context context, RequestCallback callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("method", "cashdesk.wap.user.cardadd");
            params.put("ulpay_version", "2.0");
            params.put("source", getCardSource());
            params.put("risk_info", PayUtils.buildBaseRequest(context, false).toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.cashdesk.card_add");
    }

    /**
     * Uses the same gateway method and version as addCard. The source is fixed at withdraw
     * whatever sourceType holds, and card_no with req_type activate_stock_card mark this variant.
     */
    public void activateStockCard(Context context, RequestCallback callback, String cardNo) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("method", "cashdesk.wap.user.cardadd");
            params.put("ulpay_version", "2.0");
            params.put("source", "withdraw");
            params.put("risk_info", PayUtils.buildBaseRequest(context, false).toJson().toString());
            params.put("card_no", cardNo);
            params.put("req_type", "activate_stock_card");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.cashdesk.card_add");
    }

    /**
     * The body is the agreement's URL parameter JSON with token and smsCode added. If the response
     * or its urlParamsMap is null, or the JSON does not parse, an empty object is posted instead,
     * so the request is always sent.
     */
    public void bindCardSign(AgreementResponse response, String token, String smsCode, RequestCallback callback) {
        JSONObject params = null;

        try {
            if (response != null && response.urlParamsMap != null) {
                params = this.buildSignParams(response);
                if (params != null) {
                    params.put("token", token);
                    params.put("smsCode", smsCode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.postRequest(CashierManager.getInstance().getBaseUrl() + "/merc-front-web/agreementpay/bindcardsign", params != null ? params : new JSONObject(), callback);
    }

    /**
     * The identity fields are added only when the name is non-empty. Here the post sits inside the
     * try, so a put that throws stops the request from being sent at all, unlike bindCardSign.
     */
    public void sendSignSms(AgreementResponse response, UserIdentity signInfo, RequestCallback callback) {
        try {
            JSONObject params = null;
            if (response != null && response.urlParamsMap != null) {
                params = this.buildSignParams(response);
            }

            if (params != null) {
                params.put("cardNo", signInfo.mobile);
                params.put("bankMobileNo", signInfo.email);
                if (signInfo.name.length() != 0) {
                    params.put("userName", signInfo.name);
                    params.put("idNo", signInfo.idNo);
                    params.put("idType", signInfo.idType.label);
                }
            }

            this.postRequest(CashierManager.getInstance().getBaseUrl() + "/merc-front-web/agreementpay/signsms", params != null ? params : new JSONObject(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the response is null, urlParamsJson is empty, or the text is not valid
     * JSON; a parse error is swallowed. Both callers treat null as a reason to post an empty
     * object. The null check reads urlParamsMap, but the body is parsed from urlParamsJson.
     */
    private JSONObject buildSignParams(AgreementResponse response) {
        JSONObject params = null;
        if (response != null && !TextUtils.isEmpty(response.urlParamsJson)) {
            try {
                params = new JSONObject(response.urlParamsJson);
            } catch (JSONException e) {
            }
        }

        return params;
    }

    /**
     * The order number is read from the static BindCardRouter.bizOrderNo, which
     * WelcomeBackFragment sets from the card-add response. Process and discount data are included
     * only while CashierManager.cashDeskInfo is set.
     */
    public void payNewCard(Context context, RequestCallback callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("merchant_id", CashierManager.getInstance().getMerchantId());
            params.put("app_id", CashierManager.getInstance().getAppId());
            params.put("service", "pay_new_card");
            params.put("method", "cashdesk.wap.pay.pay_new_card");
            params.put("biz_order_no", BindCardRouter.bizOrderNo);
            if (CashierManager.cashDeskInfo != null) {
                params.put("process_info", CashierManager.cashDeskInfo.processInfo.toJson());
                params.put("discount", CashierManager.cashDeskInfo.toDiscountJson());
                params.put("discount_v2", CashierManager.cashDeskInfo.toCampaignJson());
            }

            params.put("risk_info", PayUtils.buildBaseRequest(context, false).toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendRequest(callback, params, "tp.cashdesk.pay_new_card");
    }
}
