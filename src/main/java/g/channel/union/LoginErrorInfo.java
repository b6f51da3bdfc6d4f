package g.channel.union;

/**
 * Why an authorization login failed: the platform's or server's code and message, the raw answer
 * body, and whether the user cancelled.
 */
public class LoginErrorInfo {
    public String errorCode;
    public String errorMsg;
    public String body;
    public boolean cancelled;
}
