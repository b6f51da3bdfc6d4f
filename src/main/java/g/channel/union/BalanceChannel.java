/*
 * Mutable holder for a balance channel's display texts, status and amounts; with no initialisers,
 * strings start null and balanceAmount and freezedAmount start at zero, while balanceQuota is kept
 * as text.
 */
package g.channel.union;

public class BalanceChannel {

    public String needPwd;

    public String mark;

    public String msg;

    public String status;

    public String subTitle;

    public String title;

    public int balanceAmount;

    public String balanceQuota;

    public String iconUrl;

    public int freezedAmount;

    public String ttMark;


    public String ttTitle;
    public String ttSubTitle;
    public String ttIconUrl;
    public String payStatus;
}
