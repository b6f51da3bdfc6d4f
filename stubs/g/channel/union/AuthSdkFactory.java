// Stand-in for the maker's sign-in SDK: makes the SDK for a context with the last accepted client key.
package g.channel.union;

import android.content.Context;

public class AuthSdkFactory {
    public static AuthSdk create(Context context, AuthConfig config) {
        return new AuthSdk(context, config);
    }
}
