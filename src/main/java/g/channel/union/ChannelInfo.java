package g.channel.union;

/**
 * What a third-party pay channel (WeChat, Alipay) needs to start: its data and pay type.
 */
public class ChannelInfo {
    public String channel_data;
    public String payType;
    public String channelPayType;
    public String title;
    public String subTitle;
}
