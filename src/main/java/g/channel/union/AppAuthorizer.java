/*
 * Carries out the authorization API by passing each call to an AuthSdk together with fixed
 * targets: the host package, its authorize activity, a local entry activity, a required API level
 * and a key for checking signatures. authorize is the main entry point. It tries the installed
 * host app first, but only when the API level is supported and the signature check passes.
 * Otherwise, or when that launch fails, it falls back to the in-app web authorize activity.
 */
package g.channel.union;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.account.open.tt.impl.TTWebAuthorizeActivity;

class AppAuthorizer implements AuthApi {
    private Context mContext;
    private AuthSdk authSdk;
    /**
     * Activity inside HOST_PACKAGE that receives app-to-app requests and is used for the API level
     * and SDK version checks.
     */
    static final String AUTHORIZE_ACTIVITY = "bdopen.BdAuthorizeActivity";
    /**
     * Local activity named as the return entry point for app-path and entry-path requests.
     */
    static final String LOCAL_ENTRY_ACTIVITY = "bdopen.BdEntryActivity";
    /**
     * Package checked for install, availability, signature and API support.
     */
    static final String HOST_PACKAGE = "com.ss.android.article.news";
    /**
     * Minimum API level authorize requires before it tries the app path.
     */
    static final int API_VERSION = 1;
    /**
     * Passed with HOST_PACKAGE to isSignatureValid as the value the host's signature must match.
     */
    static final String APP_KEY = "ae62eb775f1faec8c9c52e4c8a06578f";

    AppAuthorizer(Context context, AuthSdk authSdk){
        this.mContext = context;
        this.authSdk = authSdk;
    }

    @Override
    public boolean launchIntent(Intent intent, AuthEventHandler resultHandler) {
        return authSdk.launchIntent(intent, resultHandler);
    }

    @Override
    public boolean isAppInstalled() {
        return authSdk.isAppInstalled(HOST_PACKAGE);
    }

    @Override
    public boolean isApiSupported(int api) {
        return authSdk.isAppSupportAPI(HOST_PACKAGE, AUTHORIZE_ACTIVITY, api);
    }

    @Override
    public boolean isAuthAvailable() {
        return authSdk.isPackageAvailable(HOST_PACKAGE);
    }

    @Override
    public boolean authorizeViaApp(AuthModel.BaseAuthRequest request) {
        return authSdk.authorizeViaApp(LOCAL_ENTRY_ACTIVITY, HOST_PACKAGE, AUTHORIZE_ACTIVITY, request);
    }

    @Override
    public boolean authorizeViaEntry(AuthModel.BaseAuthRequest request, BaseAuthResponse callback) {
        return authSdk.authorizeViaEntry(LOCAL_ENTRY_ACTIVITY, request, callback);
    }

    @Override
    public int getSdkVersion() {
        return authSdk.getPlatformSDKVersion(HOST_PACKAGE, AUTHORIZE_ACTIVITY);
    }

    @Override
    public boolean isSignatureValid() {
        return authSdk.isSignatureValid(HOST_PACKAGE, APP_KEY);
    }

    @Override
    public boolean authorize(AuthModel.BaseAuthRequest request) {
        boolean result = false;
        // The && order matters: the signature is checked only when the API is supported, and the
        // app is launched only when both pass. If any of the three is false, including a failed
        // launch, control drops to the web activity.
        if (isApiSupported(API_VERSION) && isSignatureValid() && this.authorizeViaApp(request)) {
            return true;
        } else if (this.authorizeViaActivity(request)){
            return true;
        }
        return result;
    }

    @Override
    public boolean authorizeViaActivity(AuthModel.BaseAuthRequest request) {
        // Fallback path that needs no host app, using the web authorize activity inside this
        // library.
        return authSdk.authorizeViaActivity(TTWebAuthorizeActivity.class, request);
    }

    @Override
    public boolean authorizeViaHost(AuthModel.BaseAuthRequest request) {
        // Sends the request through the host, path and domain constants that the web authorize
        // activity defines.
        return authSdk.authorizeViaHost(request,
                TTWebAuthorizeActivity.AUTH_HOST,
                TTWebAuthorizeActivity.AUTH_PATH,
                TTWebAuthorizeActivity.DOMAIN);
    }
}
