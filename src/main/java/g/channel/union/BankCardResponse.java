/*
 * Parses a bank card response: the card_info object goes through AggregatePayParser, and its bank
 * name, number and type are copied into flat fields. getCardTypeName turns the type into a
 * localized label.
 */
package g.channel.union;

import android.content.Context;

import org.json.JSONObject;

public class BankCardResponse extends BaseResponse2 {
    public String cardBrand;
    public String cardNo;
    public String cardType;
    public String cardIcon;
    public transient CardInfo cardInfo;
    public String uid;

    public BankCardResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (response != null) {
            cardInfo = AggregatePayParser.parseBankCard(response.optJSONObject("card_info"));

            // When card_info is missing or yields no CardInfo, the flat card fields stay null.
            if (cardInfo != null) {
                cardBrand = cardInfo.frontBankCodeName;
                cardNo = cardInfo.cardNo;
                cardType = cardInfo.cardType;
            }
        }
    }

    public String getCardTypeName(Context context) {
        if ("1".equals(cardType)) {// 1:借记卡
            return context.getString(R.string.tt_cj_pay_debit_card);
        }

        // Any other value, null included, falls through to the credit-card label.
        return context.getString(R.string.tt_cj_pay_credit_card);
    }
}
