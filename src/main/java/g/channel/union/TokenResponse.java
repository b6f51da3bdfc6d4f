/*
 * Adds one token string to the base success flag and code.
 */
package g.channel.union;

public class TokenResponse extends BaseResponse3 {
    public String token;

    public TokenResponse(boolean success, int code) {
        super(success, code);
    }
}
