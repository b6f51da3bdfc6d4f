/*
 * Holds the trade_confirm answer. The bind info and trace info start as empty objects instead of
 * null, so their fields can be read without a null check.
 */
package g.channel.union;

/**
 * The answer to trade_confirm.
 */
public class TradeConfirmResponse {
    public int authStatus;
    public String avatarUrl;
    public ChannelInfo bindInfo = new ChannelInfo();
    public int bindStatus;
    public String code;
    public String mobile;
    public String msg;
    public String nickname;
    public String realName;
    public String sessionId;
    public TraceInfo traceInfo = new TraceInfo();
}
