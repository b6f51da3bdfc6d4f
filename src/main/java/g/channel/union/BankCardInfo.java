package g.channel.union;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A card number's bin lookup (tp.cashdesk.card_info): the bank and card type. The first bind step
 * hands it on to the next with the typed number (cardNumber) and the user's uid.
 */
public class BankCardInfo extends BaseResponse2 {
    public CardBin cardInfo;
    /** The bank's card code, e.g. CMB_DEBIT. */
    public String frontBankCode;
    /** The bank's name. */
    public String bankName;
    /** The full card number typed on the first step. */
    public String cardNumber;
    public String uid;

    public static class CardBin implements Serializable {
        /** "1" debit, "2" and "3" credit. */
        public String cardType = "";
        public String bankCode = "";
        public String bankName = "";
        public String iconUrl = "";
    }

    public BankCardInfo(JSONObject json) {
        super(json);
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        cardInfo = new CardBin();
        JSONObject card = response == null ? null : response.optJSONObject("card_info");
        if (card != null) {
            cardInfo.cardType = card.optString("card_type");
            cardInfo.bankCode = card.optString("bank_code");
            cardInfo.bankName = card.optString("bank_name");
            cardInfo.iconUrl = card.optString("icon_url");
            frontBankCode = card.optString("front_bank_code");
            bankName = cardInfo.bankName;
        }
    }

    public String getCardTypeName(Context context) {
        return context.getString("1".equals(cardInfo.cardType) ? R.string.tt_cj_pay_debit_card : R.string.tt_cj_pay_credit_card);
    }
}
