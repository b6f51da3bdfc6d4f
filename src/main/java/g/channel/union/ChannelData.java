/*
 * Plain holder of a bank code, bank name and channel_data string.
 */
package g.channel.union;

public class ChannelData {

    public String bankCode;

    public String bankName;

    public String channel_data;


}
