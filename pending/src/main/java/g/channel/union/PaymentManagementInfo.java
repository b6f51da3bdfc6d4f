package g.channel.union;

import java.util.ArrayList;

/**
 * Nested objects and lists start non-null, so parsers fill them directly.
 */
public class PaymentManagementInfo {
    public String code;
    public String msg;

    public BalanceChannel balance = new BalanceChannel();

    public ArrayList<BankCard> cards = new ArrayList<BankCard>();
    public ArrayList<BankCard> freezeCards = new ArrayList<BankCard>();

    public UserInfo userInfo = new UserInfo();
}
