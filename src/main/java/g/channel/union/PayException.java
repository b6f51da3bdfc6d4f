package g.channel.union;

/**
 * Checked payment error carrying an integer code and an optional message. BasePayment passes a
 * string resource id as the code, and PayLauncher shows codes above zero as a toast.
 */
public class PayException extends Exception {

    private static final long serialVersionUID = 2553530176596096710L;

    private int errorCode;
    private final String errorMessage;

    public PayException(int errorCode) {
        this(errorCode, null);
    }

    public PayException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
