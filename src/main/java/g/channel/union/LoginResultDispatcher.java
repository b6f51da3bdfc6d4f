package g.channel.union;

/**
 * Holds the one listener that hears an authorization login fail; each failure clears it.
 */
public class LoginResultDispatcher {
    public interface Listener {
        void onLoginFailed(LoginErrorInfo info);
    }

    private static Listener listener;

    public static Listener getListener() {
        return listener;
    }

    public static void setListener(Listener l) {
        listener = l;
    }
}
