// Stand-in for the maker's app-log SDK: the app's id, channel and version.
package com.bytedance.applog;

public class InitConfig {
    private final String aid;
    private final String channel;
    private String version;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() { return aid; }

    public String getChannel() { return channel; }

    public String getVersion() { return version; }

    public void setVersion(String version) { this.version = version; }
}
