package g.channel.union;

/**
 * One way a queried trade was paid.
 */
public class PayMethodItem {
    public int amount;
    public String payType;
    public String name;
    public String desc;
    public String colorType;
    public String typeMark;
    public String subtitle;
    public AccountInfo processInfo;
}
