package g.channel.union;

import android.os.Bundle;

/**
 * Result of a third-party authorization handed to the login flow (see LoginService.createLoginCallback).
 */
public interface AuthCallback {
    void onAuthSuccess(Bundle bundle);

    void onAuthFailed(LoginErrorInfo loginErrorInfo);
}
