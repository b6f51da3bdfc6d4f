package g.channel.union;

/**
 * The ways to log in. The authorizing apps' package and app names are set at init
 * (LoginPlatformHandler); the channel code names the platform to the passport server.
 */
public enum LoginChannel {
    Visitor("visitor"),
    Mobile("mobile"),
    Toutiao("toutiao"),
    Aweme("aweme");

    private final String channelCode;
    private String packageName;
    private String appName;

    LoginChannel(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
