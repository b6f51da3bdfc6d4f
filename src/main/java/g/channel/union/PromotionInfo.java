package g.channel.union;

/**
 * Texts the backend sets for the withdraw pages.
 */
public class PromotionInfo {
    public String withdrawPageBottomText;
    public String withdrawPageMiddleText;
    public WithdrawPageMiddleTextByTypeInfo withdrawPageMiddleTextByType = new WithdrawPageMiddleTextByTypeInfo();

    public static class WithdrawPageMiddleTextByTypeInfo {
        public String alipay;
        public String quickWithdraw;
        public String quickpay;
    }
    public String withdrawPageTitle;
    public String withdrawResultPageDesc;
}
