package g.channel.union;

import org.json.JSONObject;

/**
 * Why an authorization login failed: the platform's or server's code and message, the raw answer
 * body, and whether the user cancelled. A one-click login failure also names the carrier, the
 * network, the request (1 number, 2 token, 3 the token's first step) and the carrier's answer.
 */
public class LoginErrorInfo {
    public String errorCode;
    public String errorMsg;
    public String body;
    public boolean cancelled;
    public String carrier;
    public int networkType;
    public int requestType;
    public JSONObject extra;
}
