package g.channel.union;

/**
 * The account SDK's session settings.
 */
public interface Session {
    /** Passport URLs are built with http:// instead of https://. */
    boolean isUseHttp();
}
