package g.channel.union;

/**
 * The notice line shown at the top of the withdraw page.
 */
public class NoticeInfo {
    public String sign;
}
