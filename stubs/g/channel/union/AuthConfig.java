// Stand-in for the maker's sign-in SDK: the app's client key.
package g.channel.union;

public class AuthConfig {
    public final String clientKey;

    public AuthConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
