package g.channel.union;

/**
 * A pay token answer; the token sits in its extra param.
 */
public class PayTokenInfo {
    public ExtraParam extraParam;

    public static class ExtraParam {
        public String token;
    }
}
