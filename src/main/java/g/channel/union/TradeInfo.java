/*
 * Holds one trade's fields for the cashier to display: numbers, names, status text, amounts and
 * times, with no behaviour of its own.
 */
package g.channel.union;

/**
 * The trade as the cashier shows it.
 */
public class TradeInfo {
    public String amountCanChange;
    public long createTime;
    public long expireTime;
    public String info;
    public String outTradeNo;
    public String returnUrl;
    public int payAmount;
    public int tradeAmount;
    public String tradeDesc;
    public String tradeName;
    public String tradeNo;
    public String tradeStatus;
    public String tradeStatusDescMsg;
    public long tradeTime;
    public String tradeType;
}
