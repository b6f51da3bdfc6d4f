package g.channel.union;

/**
 * A campaign (discount) offered on a pay method.
 */
public class ActiveInfo {
    public int afterReduceOrderAmount;
    public String bankCode;
    public String campaignNo;
    public int campaignType;
    public String cardType;
    public String discountAmount;
    public String frontBankCode;
    public String label;
    public String newCardLabel;
    public int reduce;
}
