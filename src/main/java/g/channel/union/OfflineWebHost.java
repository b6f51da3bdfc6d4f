package g.channel.union;

/**
 * The web page whose requests OfflineResourceInterceptor answers: it records whether an offline
 * script was served to it.
 */
public interface OfflineWebHost {
    boolean isOfflineJsLoaded();

    void setOfflineJsLoaded(boolean loaded);
}
