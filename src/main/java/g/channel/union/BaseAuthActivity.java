/*
 * Subclasses name their platform. The nested AuthResult carries an authorization outcome as a
 * Serializable value, for example as an Intent extra under responseSendAuthResultKey. Its three
 * factories keep the flags and fields consistent with each other.
 */
package g.channel.union;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.Serializable;

/**
 * Base of the authorization entry activities: names its platform and wraps the outcome as an
 * AuthResult under responseSendAuthResultKey.
 */
public abstract class BaseAuthActivity extends FragmentActivity {
    public static final String responseSendAuthResultKey = "response_send_auth_result";
    public static final String authTypeKey = "auth_type";

    public abstract String getName();

    protected void showToast(String msg) {
        // Uses the application context, so the toast does not hold on to this activity.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static class AuthResult implements Serializable {
        public final boolean success;
        public final boolean cancel;
        public final String authCode;
        public final int errorCode;
        public final String errorMsg;

        /**
         * Private so that results come only from the factories: success has code 0, cancel has
         * ERROR_CANCEL, and error sets neither flag.
         */
        private AuthResult(boolean success, boolean cancel, String authCode, int errorCode, String errorMsg) {
            this.success = success;
            this.cancel = cancel;
            this.authCode = authCode;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public static AuthResult success(String authCode) {
            return new AuthResult(true, false, authCode, 0, null);
        }

        public static AuthResult cancel() {
            return new AuthResult(false, true, null, BaseAuthResponse.ERROR_CANCEL, null);
        }

        public static AuthResult error(int errorCode, String errorMsg) {
            return new AuthResult(false, false, null, errorCode, errorMsg);
        }
    }
}
