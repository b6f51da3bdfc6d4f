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
    public List<String> hosts = new ArrayList<>();
    public List<String> ajaxPaths = new ArrayList<>();
    public String staticPath;
    public String htmlPath;
    public String htmlFile;
}
