/*
 * Plain result holder; every field, including channel, starts null.
 */
package g.channel.union;

public class ResultInfo {
    public String status;
    public String msg;
    public String title;
    public String orderId;
    public String token;
    public ChannelInfo channel;
    public String extra;

}
