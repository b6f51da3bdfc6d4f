/*
 * Abstract base activity for auth screens. Subclasses supply a name, and the class adds a toast
 * helper, a static one-shot store for an auth code, and AuthResult, a serializable value that
 * records how an auth attempt ended. The two key strings are public and static, so other code can
 * use them.
 */
package g.channel.union;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ralrino.ToastUtils;

import java.io.Serializable;

public abstract class AuthActivity extends AppCompatActivity {

    public static String authTypeKey = "auth_type";
    public static String responseSendAuthResultKey = "response_send_auth_result";

    private static String authCode;

    /**
     * Returns the stored code and clears it, so a second call with nothing stored in between
     * returns null.
     */
    public static String takeAuthCode() {
        String auth = authCode;
        authCode = null;
        return auth;
    }

    public abstract String getName();

    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    public static class AuthResult implements Serializable {
        public enum Status {SUCCESS, ERROR, CANCEL}

        final Status status;
        final String authCode;
        final int errorCode;
        final String errorMsg;

        private AuthResult(Status status, String authCode, int errorCode, String errorMsg) {
            this.status = status;
            this.authCode = authCode;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        /**
         * Success and cancel both carry error code -1000 and no message; only error() sets a
         * caller-chosen code and message.
         */
        public static AuthResult success(String authCode) {
            return new AuthResult(Status.SUCCESS, authCode, -1000, null);
        }

        public static AuthResult cancel() {
            return new AuthResult(Status.CANCEL, null, -1000, null);
        }

        public static AuthResult error(int errorCode, String errorMsg) {
            return new AuthResult(Status.ERROR, null, errorCode, errorMsg);
        }
    }
}
