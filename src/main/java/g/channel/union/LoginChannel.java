package g.channel.union;

/**
 * channelCode is fixed per constant. Package name, app name and priority are mutable enum state,
 * shared by every user of the constant in the process. An unset priority is 0.
 */
public enum LoginChannel {
    Toutiao("toutiao_v2"),
    Aweme("aweme_v2"),

    Mobile("mobile"),

    /**
     * 游客
     */
    Visitor("guest"),
    ;
    private String channelCode;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String packageName;
    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }


    LoginChannel(String channelCode) {
        this.channelCode = channelCode;


    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    private int priority;
}
