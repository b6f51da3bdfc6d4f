package g.channel.union;

/**
 * The host's handler for schemes the wallet's pages hand over (SchemeOpener, type "1").
 */
public interface OpenSchemeHandler {
    void openScheme(String scheme);
}
