/*
 * Mutable holder of one pay channel's account, display and status strings; cardInfo starts as an
 * empty ChannelData rather than null.
 */
package g.channel.union;

public class AliPayChannel {

    public String account;

    public String accountName;

    public String mark;

    public String msg;

    public String status;

    public String subTitle;

    public String title;

    public String needPwd;

    public String iconUrl;

    public ChannelData cardInfo = new ChannelData();
}
