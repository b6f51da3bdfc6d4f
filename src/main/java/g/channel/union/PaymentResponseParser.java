/*
 * Static helpers that turn server JSON into data objects. They read with opt* getters, so a
 * missing key gives "", 0 or false rather than an exception. parseBankCardListResponse has side
 * effects: it caches the raw JSON of a successful response under a key per uid, and through
 * fillUserInfo it writes the uid into CashierManager's order params.
 */
package g.channel.union;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentResponseParser {

    /**
     * Prefix only; the uid is appended, so uid "42" is stored under this string followed by "42".
     */
    public static final String USER_INFO_CACHE_KEY = "tt_cj_pay_payment_management_user_info_response";

    /**
     * Null input gives null; any other input gives a ResultData filled with defaults for missing
     * keys. Several fields take keys of other names: bizCode reads err_msg, stepIndex reads
     * left_times, stepCount reads left_lock_time, bizMsg reads left_lock_time_desc, and bankNo
     * reads mobile.
     */
    public static ResultData parseButtonResponse(JSONObject json) {
        if (json == null) {
            return null;
        }

        ResultData buttonResponse = new ResultData();

        buttonResponse.code = json.optString("code");
        buttonResponse.msg = json.optString("msg");

        buttonResponse.bizCode = json.optString("err_msg");
        buttonResponse.token = json.optString("token");

        buttonResponse.stepIndex = json.optInt("left_times");

        buttonResponse.stepCount = json.optInt("left_lock_time");
        buttonResponse.bizMsg = json.optString("left_lock_time_desc");
        buttonResponse.redirectBind = json.optBoolean("redirect_bind");

        buttonResponse.bankNo = json.optString("mobile");

        JSONObject buttonJSON = json.optJSONObject("button_info");
        // When button_info is absent, extraInfo keeps its defaults. Because it is written into
        // directly, ResultData must supply a non-null extraInfo.
        if (buttonJSON != null) {
            buttonResponse.extraInfo.pageDesc = buttonJSON.optString("page_desc");
            buttonResponse.extraInfo.buttonDesc = buttonJSON.optString("button_desc");
            buttonResponse.extraInfo.buttonType = buttonJSON.optString("button_type");
            buttonResponse.extraInfo.action = buttonJSON.optInt("action");
            buttonResponse.extraInfo.leftButtonDesc = buttonJSON.optString("left_button_desc");
            buttonResponse.extraInfo.leftButtonAction = buttonJSON.optInt("left_button_action");
            buttonResponse.extraInfo.rightButtonDesc = buttonJSON.optString("right_button_desc");
            buttonResponse.extraInfo.rightButtonAction = buttonJSON.optInt("right_button_action");
            buttonResponse.extraInfo.buttonStatus = buttonJSON.optString("button_status");
            buttonResponse.extraInfo.findPwdUrl = buttonJSON.optString("find_pwd_url");
        }

        return buttonResponse;
    }

    public static ResultInfo3 parseMobileResponse(JSONObject json) {
        if (json == null) {
            return null;
        }

        ResultInfo3 result = null;
        // The fields sit in a nested "response" object; if that object is missing, the result is
        // null even though json was not. mobile_mask goes into extra.
        JSONObject response = json.optJSONObject("response");
        if (response != null) {
            result = new ResultInfo3();

            result.code = response.optString("code");
            result.msg = response.optString("msg");
            result.mobile = response.optString("mobile");
            result.extra = response.optString("mobile_mask");
            result.desc = response.optString("desc");
        }

        return result;
    }

    public static PaymentManagementInfo parseBankCardListResponse(JSONObject json) {
        if (json == null) {
            return null;
        }

        PaymentManagementInfo paymentInfo = new PaymentManagementInfo();

        paymentInfo.code = json.optString("code");
        paymentInfo.msg = json.optString("msg");

        JSONObject balance = json.optJSONObject("balance");
        JSONArray cards = json.optJSONArray("cards");
        JSONArray freezeCards = json.optJSONArray("freeze_cards");
        JSONObject userInfo = json.optJSONObject("user_info");

        // cache the whole successful response per uid
        if (CashierManager.getInstance().getContext() != null && "CD0000".equals(paymentInfo.code) && userInfo != null && !TextUtils.isEmpty(userInfo.optString("uid"))) {
            WithdrawPrefs.putString2(USER_INFO_CACHE_KEY + userInfo.optString("uid"), json.toString());
        }

        if (balance != null) {
            paymentInfo.balance.balanceAmount = balance.optInt("balance_amount");
            paymentInfo.balance.balanceQuota = balance.optString("balance_quota");
            paymentInfo.balance.freezedAmount = balance.optInt("freezed_amount");
            paymentInfo.balance.mark = balance.optString("mark");
            paymentInfo.balance.msg = balance.optString("msg");
            paymentInfo.balance.iconUrl = balance.optString("icon_url");
            paymentInfo.balance.status = balance.optString("status");
            paymentInfo.balance.title = balance.optString("title");

            paymentInfo.balance.needPwd = balance.optString("need_pwd");
            // payStatus is read from the mobile_mask key.
            paymentInfo.balance.payStatus = balance.optString("mobile_mask");

            paymentInfo.balance.ttMark = balance.optString("tt_mark");
            paymentInfo.balance.ttTitle = balance.optString("tt_title");
            paymentInfo.balance.ttSubTitle = balance.optString("tt_sub_title");
            paymentInfo.balance.ttIconUrl = balance.optString("tt_icon_url");
        }

        if (cards != null) {
            for (int i = 0; i < cards.length(); i++) {
                // Each element is cast to JSONObject, so an element of any other type throws
                // ClassCastException. Cards the parser returns as null are skipped.
                CardInfo card = AggregatePayParser.parseBankCard((JSONObject) cards.opt(i));
                if (card != null) {
                    paymentInfo.cards.add(card);
                }
            }
        }

        if (freezeCards != null) {
            for (int i = 0; i < freezeCards.length(); i++) {
                CardInfo card = AggregatePayParser.parseBankCard((JSONObject) freezeCards.opt(i));
                if (card != null) {
                    // Marked as frozen so that BankCardListAdapter draws the mask and the white
                    // shadow for these cards.
                    card.isFreezeCard = true;
                    paymentInfo.freezeCards.add(card);
                }
            }
        }

        if (userInfo != null) {
            // Besides filling userInfo, this can set the uid in CashierManager's order params.
            fillUserInfo(paymentInfo.userInfo, userInfo);
        }

        return paymentInfo;
    }

    /**
     * Both arguments must be non-null. Besides filling fields, a non-empty uid becomes the
     * CashierManager uid (an order param).
     */
    public static void fillUserInfo(SecurityInfo userInfo, JSONObject json) {
        userInfo.mid = json.optString("mid");
        userInfo.uid = json.optString("uid");
        userInfo.authStatus = json.optString("auth_status");

        userInfo.authUrl = json.optString("auth_url");
        userInfo.certificateNum = json.optString("certificate_num");
        userInfo.certificateType = json.optString("certificate_type");
        userInfo.mName = json.optString("m_name");
        userInfo.uidType = json.optInt("uid_type");
        userInfo.findPwdUrl = json.optString("find_pwd_url");
        userInfo.pwdStatus = json.optString("pwd_status");

        userInfo.bindUrl = json.optString("bind_url");
        userInfo.declineUrl = json.optString("declive_url");
        userInfo.payIdState = json.optInt("pay_id_state");
        userInfo.mobile = json.optString("mobile");

        // An empty uid leaves the order params untouched. When there is no map yet, a new one is
        // created and set on CashierManager before the uid is stored.
        if (!TextUtils.isEmpty(userInfo.uid)) {
            Map<String, String> orderParams = CashierManager.getInstance().getOrderParams();
            if (orderParams == null) {
                orderParams = new HashMap<>();
                CashierManager.getInstance().setOrderParams(orderParams);
            }
            orderParams.put("uid", userInfo.uid);
        }
    }
}
