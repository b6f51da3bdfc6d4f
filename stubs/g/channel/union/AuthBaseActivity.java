// Stand-in for the maker's sign-in SDK: the web authorize page. No authorize host is served here: once the request is read the page answers with an auth code for the account the system property auth.account names, else as a user who closes it (cancelled), or with a network error offline.
package g.channel.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.UUID;

public abstract class AuthBaseActivity extends Activity {
    public static final int ERROR_NETWORK = -3;

    private AuthModel.BaseAuthRequest request;
    private boolean answered;
    private String authCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createHeaderView(root));
        root.addView(getLoadingView(root));
        setContentView(root);
        handleIntent(getIntent(), new AuthEventHandler() {
            @Override
            public void onRequest(BaseAuthRequest req) {
                request = (AuthModel.BaseAuthRequest) req;
            }

            @Override
            public void onResponse(BaseAuthResponse response) {
            }

            @Override
            public void onErrorIntent(Intent intent) {
            }
        });
        if (request == null) {
            finish();
        } else if (!isNetworkAvailable()) {
            answer(ERROR_NETWORK, errorCode2Message(ERROR_NETWORK));
        } else if (!System.getProperty("auth.account", "").isEmpty()) {
            // the code names the account, with a nonce so that each authorization gives another code
            authCode = System.getProperty("auth.account") + "." + UUID.randomUUID();
            answer(0, null);
        } else {
            onCancel(BaseAuthResponse.ERROR_CANCEL);
        }
    }

    @Override
    public void onBackPressed() {
        onCancel(BaseAuthResponse.ERROR_CANCEL);
    }

    protected void onCancel(int errorCode) {
        answer(errorCode, null);
    }

    private void answer(int errorCode, String errorMsg) {
        if (!answered && request != null) {
            answered = true;
            AuthModel.Response response = new AuthModel.Response();
            response.errorCode = errorCode;
            response.errorMsg = errorMsg;
            response.state = request.state;
            response.authCode = authCode;
            doAuthRequest(request, response);
        }
        finish();
    }

    public abstract boolean isNetworkAvailable();

    public abstract boolean handleIntent(Intent intent, AuthEventHandler handler);

    public abstract void doAuthRequest(AuthModel.BaseAuthRequest request, BaseAuthResponse response);

    public abstract String getHost();

    public abstract String getAuthPath();

    public abstract String getDomain();

    public abstract View getLoadingView(ViewGroup parentView);

    public abstract View createHeaderView(ViewGroup parentView);

    public abstract String errorCode2Message(int errorCode);
}
