package g.channel.union;

/**
 * Plain data holder. ratio stays 0 unless set.
 */
public class PayConfigItem {
    public String code;
    public String value;

    public String title;
    public String iconUrl;
    public String extra;

    public float ratio;
}
