package g.channel.union;

/**
 * The merchant of a trade.
 */
public class MerchantInfo {
    public String appId;
    public String merchant_id;
    public int sceneType;
    public String sessionKey;
}
