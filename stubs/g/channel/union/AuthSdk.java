// Stand-in for the maker's sign-in SDK: no authorizing app is here (no app API, no signature), so a request goes to the web authorize page; requests and answers travel as intent extras.
package g.channel.union;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AuthSdk {
    static final String EXTRA_TYPE = "open_type";
    static final String EXTRA_CLIENT_KEY = "open_client_key";
    static final String EXTRA_ENTRY = "open_caller_entry";
    static final String EXTRA_SCOPE = "open_scope";
    static final String EXTRA_STATE = "open_state";
    static final String EXTRA_ERROR_CODE = "open_error_code";
    static final String EXTRA_ERROR_MSG = "open_error_msg";
    static final String EXTRA_AUTH_CODE = "open_auth_code";
    static final int TYPE_REQUEST = 1;
    static final int TYPE_RESPONSE = 2;

    private final Context context;
    private final AuthConfig config;

    AuthSdk(Context context, AuthConfig config) {
        this.context = context;
        this.config = config;
    }

    public boolean isAppInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isPackageAvailable(String packageName) {
        return isAppInstalled(packageName);
    }

    public boolean isAppSupportAPI(String packageName, String activity, int api) {
        return getPlatformSDKVersion(packageName, activity) >= api;
    }

    public int getPlatformSDKVersion(String packageName, String activity) {
        return 0;
    }

    public boolean isSignatureValid(String packageName, String appKey) {
        return false;
    }

    public boolean authorizeViaApp(String localEntry, String hostPackage, String hostActivity, AuthModel.BaseAuthRequest request) {
        return start(request(new Intent().setClassName(hostPackage, hostPackage + "." + hostActivity), request, localEntry));
    }

    /** Opens the authorize page (an activity of this app) with the request. */
    public boolean authorizeViaActivity(Class<? extends Activity> activity, AuthModel.BaseAuthRequest request) {
        return start(request(new Intent(context, activity), request, null));
    }

    /** The stand-in serves no authorize web host. */
    public boolean authorizeViaHost(AuthModel.BaseAuthRequest request, String host, String path, String domain) {
        return false;
    }

    /** Hands the answer to the caller's entry activity (the request's, else this app's localEntry). */
    public boolean authorizeViaEntry(String localEntry, AuthModel.BaseAuthRequest request, BaseAuthResponse response) {
        String entry = request.callerLocalEntry != null ? request.callerLocalEntry : context.getPackageName() + "." + localEntry;
        Intent intent = new Intent().setClassName(context, entry)
                .putExtra(EXTRA_TYPE, TYPE_RESPONSE)
                .putExtra(EXTRA_ERROR_CODE, response.errorCode)
                .putExtra(EXTRA_ERROR_MSG, response.errorMsg)
                .putExtra(EXTRA_STATE, request.state);
        if (response instanceof AuthModel.Response) {
            intent.putExtra(EXTRA_AUTH_CODE, ((AuthModel.Response) response).authCode);
        }
        return start(intent);
    }

    /** Reads the request or answer an intent carries; false (and onErrorIntent) when it holds neither. */
    public boolean launchIntent(Intent intent, AuthEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == TYPE_REQUEST) {
            AuthModel.BaseAuthRequest request = new AuthModel.BaseAuthRequest();
            request.callerLocalEntry = intent.getStringExtra(EXTRA_ENTRY);
            request.scope = intent.getStringExtra(EXTRA_SCOPE);
            request.state = intent.getStringExtra(EXTRA_STATE);
            handler.onRequest(request);
            return true;
        }
        if (type == TYPE_RESPONSE) {
            AuthModel.Response response = new AuthModel.Response();
            response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, BaseAuthResponse.ERROR_CANCEL);
            response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
            response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            response.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResponse(response);
            return true;
        }
        handler.onErrorIntent(intent);
        return false;
    }

    private Intent request(Intent intent, AuthModel.BaseAuthRequest request, String localEntry) {
        String entry = request.callerLocalEntry != null ? request.callerLocalEntry : localEntry;
        return intent.putExtra(EXTRA_TYPE, TYPE_REQUEST)
                .putExtra(EXTRA_CLIENT_KEY, config == null ? null : config.clientKey)
                .putExtra(EXTRA_ENTRY, entry)
                .putExtra(EXTRA_SCOPE, request.scope)
                .putExtra(EXTRA_STATE, request.state);
    }

    private boolean start(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
