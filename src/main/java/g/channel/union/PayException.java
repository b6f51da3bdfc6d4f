package g.channel.union;

/**
 * errorCode is a string resource id; PayLauncher toasts it only when positive.
 */
public class PayException extends Exception {

    private static final long serialVersionUID = 2553530176596096710L;

    private int errorCode;

    public PayException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
