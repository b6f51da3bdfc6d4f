/*
 * Holds a parsed card-list response: code and message, the balance channel, active and frozen
 * cards, and user info. All objects start non-null.
 */
package g.channel.union;

import java.util.ArrayList;

public class PaymentManagementInfo {
    public String code;
    public String msg;

    public BalanceChannel balance = new BalanceChannel();

    public ArrayList<CardInfo> cards = new ArrayList<CardInfo>();
    public ArrayList<CardInfo> freezeCards = new ArrayList<CardInfo>();

    public SecurityInfo userInfo = new SecurityInfo();
}
