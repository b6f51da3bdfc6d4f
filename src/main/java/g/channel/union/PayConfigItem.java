package g.channel.union;

/**
 * Plain data holder. dividerHeight stays 0 unless set.
 */
public class PayConfigItem {
    public String leftTextColor;
    public String rightText;

    public String url;
    public String leftText;
    public String rightTextColor;

    public float dividerHeight;
}
