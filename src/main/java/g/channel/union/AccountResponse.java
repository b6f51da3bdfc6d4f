/*
 * Result holder for an account call; its trace and bind sub-objects start non-null, so callers can
 * fill them without checks.
 */
package g.channel.union;

public class AccountResponse {
    public String code;
    public String msg;
    public String sessionId;
    public String mobile;
    public String tradeNo;
    public String nickname;
    public String avatarUrl;
    public int authStatus;
    public int bindStatus;

    public TraceInfo traceInfo = new TraceInfo();
    public ChannelInfo bindInfo = new ChannelInfo();
}
