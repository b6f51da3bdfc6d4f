package g.channel.union;

/**
 * Where a platform auth task hands its server results: login and bind outcomes, and the dialog a
 * bind must confirm before it goes on.
 */
public interface AuthCallback2 {
    void dispatchLoginSuccess(AuthResponse response);

    void dispatchLoginFailure(AuthResponse response);

    void dispatchBindSuccess(AuthResponse response);

    void dispatchBindFailure(AuthResponse response);

    void showConfirmDialog(AuthResponse response, String title, String message, String authCode, BindCallback.ConfirmListener listener);
}
