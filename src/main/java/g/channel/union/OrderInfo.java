/*
 * Holds one order's ids, signature, status, payment URL and two channel lists, both of which start
 * empty.
 */
package g.channel.union;

import android.text.TextUtils;

import java.util.ArrayList;

public class OrderInfo {

    public String channelId;
    public String channelCode;
    public String channelName;
    public String orderId;
    public String tradeNo;
    public String sign;
    public String signType;
    public String status;
    public String msg;
    public ArrayList<ChannelInfo> payChannels = new ArrayList<>();
    public ArrayList<ChannelInfo> payChannelDetails = new ArrayList<>();
    public String payUrl;

    /**
     * 查找渠道描述
     *
     * @param typeName 渠道类型名称
     * @return 渠道描述
     */
    public String findChannelText(String typeName) {
        // Only payChannelDetails is searched, and the first match wins; TextUtils.equals is
        // null-safe. The two texts are joined with no separator, so title "Card" and subTitle "
        // Pay" give "Card Pay". An empty string comes back when nothing matches, including when
        // the list is empty.
        for (ChannelInfo channel : payChannelDetails) {
            if (TextUtils.equals(typeName, channel.payType)) {
                return channel.title.concat(channel.subTitle);
            }
        }
        return "";
    }

}
