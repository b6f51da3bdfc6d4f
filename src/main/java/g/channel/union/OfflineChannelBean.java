package g.channel.union;

import java.util.ArrayList;
import java.util.List;

/**
 * One offline channel of the web-offline config: its package (url, version) and the url rules
 * that WebOfflineManager indexes for it.
 */
public class OfflineChannelBean {
    public String channel;
    public String url;
    public String version;
    public List<String> allowedTypes = new ArrayList<>();
    public List<String> deniedTypes = new ArrayList<>();
    public String appId;
    public String signKey;
    public String notifyUrl;
}
