/*
 * Plain holder for channel settings. The allowed and denied type lists start empty, not null,
 * while every string field starts null.
 */
package g.channel.union;

import java.util.ArrayList;

public class ChannelConfig {
    public String appId;
    public String signKey;
    public String channel;
    public String version;
    public String notifyUrl;
    public String url;
    public ArrayList<String> allowedTypes = new ArrayList<>();
    public ArrayList<String> deniedTypes = new ArrayList<>();
}
