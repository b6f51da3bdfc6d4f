/*
 * Keeps one process-wide auth config and builds AuthApi clients from it.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;

public class AuthClientFactory {
    private static AuthConfig clientConfig;

    /**
     * Rejects a null config or one with an empty clientKey and returns false, keeping the
     * previously accepted config.
     */
    public static boolean setConfig(AuthConfig config){
        if(config == null || TextUtils.isEmpty(config.clientKey)){
            return false;
        }else{
            clientConfig = config;
            return true;
        }
    }

    public static AuthApi createAuthApi(Context context){
        // Uses whatever config was last accepted, which is null until setConfig first succeeds.
        AuthSdk authSdk = AuthSdkFactory.create(context, clientConfig);
        return new AppAuthorizer(context, authSdk);
    }
}
