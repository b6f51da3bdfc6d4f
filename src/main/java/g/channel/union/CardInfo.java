/*
 * Holds one bank card's fields as public values and writes them out as a JSON string with
 * snake_case keys. toJsonString copies most scalar fields. startColor, endColor, displayStyle and
 * userAgreements are never written.
 */
package g.channel.union;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bank card of the wallet as the cashier lists it.
 */
public class CardInfo {
    public int cardLevel;
    public String cardNo;
    public String cardNoMask;
    public String cardType;
    public String cardTypeName;
    public String certificateCodeMask;
    public String certificateType;
    public String endColor;
    public String frontBankCode;
    public String frontBankCodeName;
    public String iconUrl;
    public boolean isFreezeCard;
    public String mark;
    public String mobileMask;
    public String msg;
    public String needPwd;
    public String needRepaire;
    public String needSendSms;
    public int perdayLimit;
    public int perpayLimit;
    public String quickpayMark;
    public String startColor;
    public String status;
    public String trueNameMask;
    /** "2": the card shown alone on the activate page. */
    public String displayStyle;
    /**
     * Starts empty rather than null, so callers can iterate it without a null check.
     */
    public ArrayList<TTCJPayUserAgreement> userAgreements = new ArrayList<>();

    /** The card as AggregatePayParser.parseBankCard reads it back (the detail page gets it so). */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put drops a key whose value is null, so unset string fields are
            // left out. The int and boolean fields always appear, as 0 or false when unset.
            json.put("status", status).put("msg", msg).put("mark", mark).put("card_no", cardNo)
                    .put("card_no_mask", cardNoMask).put("card_type", cardType).put("card_type_name", cardTypeName)
                    .put("front_bank_code", frontBankCode).put("true_name_mask", trueNameMask)
                    .put("front_bank_code_name", frontBankCodeName).put("mobile_mask", mobileMask)
                    .put("certificate_code_mask", certificateCodeMask).put("certificate_type", certificateType)
                    .put("need_pwd", needPwd).put("need_send_sms", needSendSms).put("need_repaire", needRepaire)
                    .put("icon_url", iconUrl).put("card_level", cardLevel).put("quickpay_mark", quickpayMark)
                    .put("is_freeze_card", isFreezeCard).put("perday_limit", perdayLimit).put("perpay_limit", perpayLimit);
        } catch (JSONException e) {
            // A failure is only logged, and the keys written before it still go into the returned
            // string.
            e.printStackTrace();
        }
        return json.toString();
    }
}
